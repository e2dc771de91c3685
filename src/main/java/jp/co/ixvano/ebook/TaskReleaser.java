package jp.co.ixvano.ebook;

/**
 * Notifies and clears the model's pending retry request.
 */
class TaskReleaser implements Runnable {

    final EbookModel owner;

    TaskReleaser(final EbookModel model) {
        owner = model;
    }

    @Override
    public void run() {
        // Same order as SessionReleaser: notify first, then clear the field unconditionally.
        if (owner.pendingRetryRequest != null) {
            // Notify to listeners
            owner.pendingRetryRequest.notifyFinished();
        }
        owner.pendingRetryRequest = null;
    }
}
