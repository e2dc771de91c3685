/*
 * Wraps an EGL10 instance and its display, forwarding context destruction, surface destruction and
 * make-current calls to them. terminate ends the display and clears both fields; the other methods
 * dereference egl, so they need it set.
 */
package jp.co.sydatra.egl;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EglCore {

    private static Lock lock = new DefaultLock();

    private EGL10 egl;
    private EGLDisplay display;

    public void terminate() {
        if (egl != null) {
            egl.eglTerminate(display);
        }
        // Cleared even if egl was null, so a repeat call, such as the one from finalize, does
        // nothing.
        display = null;
        egl = null;
    }

    void destroyContext(EGLContext context) {
        egl.eglDestroyContext(display, context);
    }

    void destroySurface(EGLSurface surface) {
        egl.eglDestroySurface(display, surface);
    }
    
    void makeCurrent(EGLSurface surface, EGLContext context) {
        // Uses the surface as both draw and read target; a false return throws with the
        // eglGetError code.
        if (!egl.eglMakeCurrent(display, surface, surface, context)) {
            throw new RuntimeException("eglMakeCurrent failed. eglGetError returns " + 
                    Integer.toString(egl.eglGetError()));
        }
    }

    @Override
    protected void finalize() throws Throwable {
        terminate();
        super.finalize();
    }
}
