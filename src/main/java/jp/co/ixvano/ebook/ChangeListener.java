package jp.co.ixvano.ebook;

/**
 * Value change listener.
 */
public interface ChangeListener {
    /**
     * Notify a change occurred.
     */
    void onChanged();
}
