package jp.co.sydatra.ebook.core.view;

/**
 * Runs doInBackground at most once. States move New to Running to Complete, and cancel() can move
 * any state to Canceled.
 */
abstract class AbstractRenderTask implements Runnable, RenderTask {
    private Object param;
    private TaskState state;

    protected abstract void doInBackground(Object obj);

    protected void onSkipped(Object param) {
    }

    protected void onFinished(Object param) {
    }

    public AbstractRenderTask(Object param) {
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
     * If cancelled before starting, onSkipped runs instead. onFinished always runs, on whichever
     * thread runs the task.
     */
    @Override
    public void run() {
        if (compareAndSetState(TaskState.New, TaskState.Running)) {
            doInBackground(this.param);
            compareAndSetState(TaskState.Running, TaskState.Complete);
        } else {
            onSkipped(this.param);
        }
        onFinished(this.param);
    }

    /**
     * Returns true only when the task had not started. Cancelling a running task still marks it
     * Canceled, so the later Running-to-Complete step fails.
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
    public Object getParam() {
        return this.param;
    }
}
