package jp.co.ixvano.ebook;

/**
 * Notifies and clears the model's pending request.
 */
class SessionReleaser implements Runnable {

    final EbookModel owner;

    SessionReleaser(final EbookModel model) {
        this.owner = model;
    }

    @Override
    public void run() {
        // Listeners are told before the field is cleared. The field is cleared even when it was
        // already null.
        if (owner.pendingRequest != null) {
            // Notify to listeners
            owner.pendingRequest.notifyFinished();
        }
        owner.pendingRequest = null;
    }
}
