/*
 * Owns an EGL context, the EglCore it came from and the GlThread where its GL work runs.
 * invokeOnThread and runOnThread wrap tasks so they execute on that thread through invokeNow and
 * runNow; release makes nothing current and destroys the context on the thread, then stops it.
 */
package jp.co.sydatra.egl;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLSurface;

class SharedContext {

    private EglCore eglCore;
    private GlThread thread;
    private EGLContext eglContext;

    int invokeOnThread(IntTask task) {
        // ContextInvocation returns the Integer from invokeNow, so the cast unboxes it back to an
        // int.
        return (Integer)thread.invoke(new ContextInvocation(this, task));
    }

    public void release() {
        if (thread != null) {
            // Runs on the GL thread before it quits; makeNothingCurrent also destroys and clears
            // eglContext, so the branch below only destroys it when no thread existed.
            thread.runTask(new ReleaseContextTask(this));
            thread.quit();
            thread = null;
         }
        if (eglCore != null) {
            if (eglContext != null) {
                eglCore.destroyContext(eglContext);
                eglContext = null;
            }
            eglCore = null;
        } else {
            eglContext = null;
        }
    }

    void destroySurfaceAsync(EGLSurface surface) {
        thread.runTask(new DestroySurfaceTask(this, surface));
    }

    void runOnThread(Task task) {
        thread.runTask(new ContextTask(this, task));
    }

    boolean isSameContext(SharedContext other) {
        if (eglContext != null) {
            // A released context has no eglContext and never reports the same context.
            return eglContext.equals(other.eglContext);
        }
        return false;
    }

    int invokeNow(IntTask task) {
        return task.run();
    }

    void makeNothingCurrent() {
        eglCore.makeCurrent(EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        if (eglContext != null) {
            eglCore.destroyContext(eglContext);
            eglContext = null;
        }
    }

    void destroySurface(EGLSurface surface) {
        eglCore.destroySurface(surface);
    }

    void runNow(Task task) {
        task.run();
    }

    boolean isValid() {
        return eglContext != null;
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }
}
