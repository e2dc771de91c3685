/*
 * Holds an EGL surface with the SharedContext and GlContext it belongs to; release, also called
 * from finalize, destroys the surface on the context's thread and releases the GlContext handle,
 * once.
 */
package jp.co.sydatra.egl;

import javax.microedition.khronos.egl.EGLSurface;

public class SharedSurface {

    private SharedContext sharedContext;
    private GlContext glContext;
    private EGLSurface surface;

    public void release() {
        if (this.sharedContext != null) {
            if (surface != null) {
                sharedContext.destroySurfaceAsync(surface);
            }
            this.sharedContext = null;
        }
        if (glContext != null) {
            glContext.release();
            this.glContext = null;
        }
        this.surface = null;
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }
}
