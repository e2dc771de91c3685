/*
 * Base for render jobs that can be cancelled until they start. The state field is read and changed
 * only under the task's own lock. Whichever of run or cancel first moves it out of New decides the
 * path: run calls doInBackground, and a cancel that got there first makes run call onCancelled
 * instead.
 */
package jp.co.sydatra.ebook.core.view;

import jp.co.sydatra.ebook.core.view.AsyncPageRenderer.RenderTask;

abstract class AbstractRenderTask<T> implements Runnable, RenderTask {
    private T param;
    private TaskState state;

    protected abstract void doInBackground(T obj);

    protected void onCancelled(T param) {
    }

    protected void onFinished(T param) {
    }

    public AbstractRenderTask(T param) {
        this.state = TaskState.New;
        this.param = param;
    }

    private boolean compareAndSetState(TaskState current, TaskState next) {
        synchronized (this) {
            if (this.state == current) {
                this.state = next;
                return true;
            }
            return false;
        }
    }

    /**
     * If cancelled before starting, onCancelled runs instead. onFinished always runs, on whichever
     * thread runs the task.
     */
    @Override
    public void run() {
        if (compareAndSetState(TaskState.New, TaskState.Running)) {
            doInBackground(this.param);
            // Fails when cancel was called while doInBackground ran, so the state then stays
            // Canceled.
            compareAndSetState(TaskState.Running, TaskState.Complete);
        } else {
            onCancelled(this.param);
        }
        onFinished(this.param);
    }

    /**
     * Returns true only when the task was still New and so will skip doInBackground. A running or
     * finished task is also marked Canceled, but false is returned because the work is already
     * under way or done.
     */
    @Override
    public boolean cancel() {
        synchronized (this) {
            if (this.state == TaskState.New) {
                this.state = TaskState.Canceled;
                return true;
            }
            this.state = TaskState.Canceled;
            return false;
        }
    }

    @Override
    public Object getResult() {
        return this.param;
    }
}
