/*
 * Adapts an IntTask to a ThreadTask: call runs it through SharedContext.invokeNow on the current
 * thread and returns the int boxed as an Integer.
 */
package jp.co.sydatra.egl;

class ContextInvocation extends ThreadTaskBase {

    final SharedContext context;
    final IntTask task;

    ContextInvocation(SharedContext context, IntTask task) {
        this.context = context;
        this.task = task;
    }

    public Integer invoke() {
        return context.invokeNow(task);
    }

    @Override
    public Object call() {
        return invoke();
    }
}
