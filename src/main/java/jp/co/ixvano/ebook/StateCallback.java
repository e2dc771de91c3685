package jp.co.ixvano.ebook;

/**
 * View state callback (ビューに状況を通知する).
 */
public interface StateCallback {

    /**
     * Notify that an async task finished.
     */
    void onFinished();

    /**
     * Notify that the view state changed.
     *
     * @param isRotated state flag
     */
    void onStateChanged(boolean isRotated);
}
