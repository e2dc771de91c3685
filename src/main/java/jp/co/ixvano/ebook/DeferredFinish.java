/*
 * Runnable that completes a model load: it refreshes title data, notifies change listeners, marks
 * the model initialized, clears the pending auto-add flag and finally tells the view listener, if
 * set.
 */
package jp.co.ixvano.ebook;

/**
 * Load finalizer task.
 */
class DeferredFinish implements Runnable {

    final EbookModel owner;
    /**
     * Passed unchanged both to refreshTitleData and to the view listener.
     */
    final boolean flag;

    DeferredFinish(final EbookModel model, final boolean flag2) {
        this.owner = model;
        this.flag = flag2;
    }

    @Override
    public void run() {

        owner.refreshTitleData(flag);
        owner.notifyChanged();
        // Set after the refresh and change notification, so the listener only sees the model as
        // initialized once its data is rebuilt.
        owner.initialized = true;
        owner.autoAddPending = false;

        if (owner.modelListener != null) {
            // Notify to view
            owner.modelListener.onStateChanged(flag);
        }
    }
}
