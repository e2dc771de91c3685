/*
 * Thread task that unbinds the current EGL context and destroys the SharedContext's context.
 */
package jp.co.sydatra.egl;

class ReleaseContextTask extends VoidThreadTaskBase {

    final SharedContext context;

    ReleaseContextTask(SharedContext context) {
        this.context = context;
    }

    @Override
    public void run() {
        context.makeNothingCurrent();
    }
}
