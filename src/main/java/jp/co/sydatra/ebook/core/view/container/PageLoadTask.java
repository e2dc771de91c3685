/*
 * Waits in the background until the loader's state holder reaches params[0], then returns
 * params[1] to finishLoad. If the task was not cancelled, finishLoad rebuilds the page container,
 * resets the scroll limits, calls the ready listener and stores the result as the new state.
 * finishLoad removes the task from the loader's pending set whether or not it was cancelled.
 */
package jp.co.sydatra.ebook.core.view.container;

import jp.co.sydatra.ebook.core.util.BaseTask;

/* package */class PageLoadTask extends BaseTask {

    final PageLoader loader;
    private final ReadyListener listener;


    public PageLoadTask(PageLoader loader, ReadyListener readyListener) {
        super();
        this.loader = loader;
        this.listener = readyListener;
    }


    // -------------------------------------------------------------------
    // loading
    // -------------------------------------------------------------------
    protected LoadState doLoad(LoadState... params) {
        // params must hold two states: the one to wait for and the one to return. The wait can
        // also end on CANCELED or on interruption, and params[1] is returned anyway.
        loader.stateHolder.awaitState(params[0]);
        synchronized (loader.stateHolder) {
            return params[1];
        }
    }

    protected void finishLoad(LoadState result) {
        if (!isCancelled()) {
            if (loader.container.pageContainer != null) {
                loader.container.pageContainer.rebuild();
                loader.container.resetScrollPosition();
            }

            if (listener != null) {
                listener.onComplete();
            }
            // The state is set only after the rebuild and the listener call, so threads blocked in
            // awaitState wake to a rebuilt container.
            loader.stateHolder.setState(result);
        }
        loader.pendingTasks.remove(this);
    }


    // -------------------------------------------------------------------
    // override
    // -------------------------------------------------------------------
    @Override
    protected Object doInBackground(Object[] params) {
        return doLoad((LoadState[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        finishLoad((LoadState) result);
    }

}
