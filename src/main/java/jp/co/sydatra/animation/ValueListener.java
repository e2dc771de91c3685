package jp.co.sydatra.animation;

/**
 * Called from DeferredNotifier.flush on the flushing thread, while its read lock is held.
 */
public interface ValueListener {

    // Called with the changed key and its new value.
    void onValueChanged(String key, Object value);

}
