package jp.co.ixvano.ebook;

/**
 * Server error listener.
 *
 */
public interface ServerTaskListener {

    /**
     * Notify that a request execution finished.
     *
     * @param firstItemId first item id
     */
    void onSuccessGetFirstItemId(String firstItemId);

    /**
     * Notify that a request execution finished.
     *
     * @param response response value
     */
    void onSuccessImeiReplace(int response);

    /**
     * Notify that a request execution failed.
     *
     * @param requestType request type
     * @param errorCode error code
     * @param messageParam dialog message parameter
     */
    void onServerTaskFailed(int requestType, int errorCode, Object messageParam);

    /**
     * Notify that a request execution finished.
     *
     * @param activatedState activated state
     */
    void onSuccessCheckPurchaseState(String activatedState);

    /**
     * Notify that a request execution finished.
     *
     * @param requestType request type
     */
    void onImeiRegisterSuccess(int requestType);

    /**
     * Notify that a request execution failed.
     *
     * @param requestType request type
     * @param responseCode is responsed code
     */
    void onImeiRegisterFail(int requestType, int responseCode);

    /**
     * Notify that a request execution was canceled.
     *
     * @param requestType request type
     */
    void onImeiRegisterCancel(int requestType);

    /**
     * Notifies the user clicks the ok button.
     */
    void onClickImeiOk();

    /**
     * Notifies the user clicks the cancel button.
     */
    void onClickImeiCancel();

    /**
     * Notifies the user clicks the login button.
     */
    void onClickImeiLogin();
}
