/*
 * Adapts a Task to a VoidThreadTask; run passes it to SharedContext.runNow on the current thread.
 */
package jp.co.sydatra.egl;

class ContextTask extends VoidThreadTaskBase {

    final SharedContext context;
    final Task task;

    ContextTask(SharedContext context, Task task) {
        this.context = context;
        this.task = task;
    }

    @Override
    public void run() {
        context.runNow(task);
    }
}
