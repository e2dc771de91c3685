package jp.co.ixvano.ebook.api;

/**
 * Receives a finished ServerTask's outcome as success, failure or timeout, with its result.
 */
public interface ApiCallback {
    void onSuccess(ServerTask task, ServerResult result);
    void onFailure(ServerTask task, ServerResult result);
    void onTimeout(ServerTask task, ServerResult result);
}
