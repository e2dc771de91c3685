/*
 * Thread task that, when run, destroys one EGL surface through its SharedContext, on whichever
 * thread executes it.
 */
package jp.co.sydatra.egl;

import javax.microedition.khronos.egl.EGLSurface;

class DestroySurfaceTask extends VoidThreadTaskBase {

    final EGLSurface surface;
    final SharedContext context;

    DestroySurfaceTask(SharedContext context, EGLSurface surface) {
        this.context = context;
        this.surface = surface;
    }

    @Override
    public void run() {
        context.destroySurface(surface);
    }
}
