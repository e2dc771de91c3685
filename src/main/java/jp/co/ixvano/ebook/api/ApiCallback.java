package jp.co.ixvano.ebook.api;

/**
 * Receives a finished ServerTask's outcome as success or failure, with its result; a task
 * that delivers several items also reports each one as it finishes.
 */
public interface ApiCallback {
    void onRequestSucceed(ServerTask task, ServerResult result);
    void onRequestFailed(ServerTask task, ServerResult result);
    void onRequestIndividualFinished(ServerTask task, ServerResult result);
}
