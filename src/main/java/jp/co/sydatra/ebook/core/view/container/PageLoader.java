/*
 * Starts and tracks PageLoadTask instances for one container and owns the LoadStateHolder they
 * wait on. load and loadIfNeeded add each task to pendingTasks before starting it. cancelAll
 * cancels them, empties the set and sets CANCELED, so any task still blocked in awaitState
 * returns.
 */
package jp.co.sydatra.ebook.core.view.container;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/* package */class PageLoader {

    final BaseContainer container;
    final LoadStateHolder stateHolder;
    /**
     * Raw set of PageLoadTask objects; each task removes itself in finishLoad.
     */
    final Set pendingTasks;


    /* package */PageLoader(BaseContainer container) {
        super();
        this.container = container;
        this.stateHolder = new LoadStateHolder(this);
        this.pendingTasks = new HashSet();
    }


    // -------------------------------------------------------------------
    // override
    // -------------------------------------------------------------------
    @Override
    protected void finalize() throws Throwable {
        // Outstanding tasks are cancelled when the loader is finalized.
        cancelAll();
        super.finalize();
    }


    // -------------------------------------------------------------------
    // public
    // -------------------------------------------------------------------
    public void cancelAll() {
        for (@SuppressWarnings("unchecked") Iterator i = pendingTasks.iterator(); i.hasNext();) {
            PageLoadTask task = (PageLoadTask) i.next();
            if (!task.isCancelled()) {
                task.cancel(false);
            }
        }
        // Setting CANCELED after clearing releases any task still waiting in awaitState.
        pendingTasks.clear();
        stateHolder.setState(LoadState.CANCELED);
    }

    public void load(ReadyListener readyListener) {
        PageLoadTask task = new PageLoadTask(this, readyListener);
        pendingTasks.add(task);
        // The task waits for and returns the current state, so its wait normally ends at once and
        // the state is written back unchanged. Its effect is the rebuild and the listener call.
        task.start((Object[]) new LoadState[] { stateHolder.state, stateHolder.state });
    }

    public void loadIfNeeded(ReadyListener readyListener, LoadState waitState, LoadState doneState) {
        // A task starts only when canTransitionTo(waitState) is false. For example, state PREPARED
        // with waitState FINISHED starts one, while state FINISHED with waitState PREPARED starts
        // nothing.
        if (!stateHolder.canTransitionTo(waitState)) {
            PageLoadTask task = new PageLoadTask(this, readyListener);
            pendingTasks.add(task);
            task.start((Object[]) new LoadState[] { waitState, doneState });
        }
    }

}
