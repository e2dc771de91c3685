/*
 * Runnable that flushes the calling thread's pending deferred value-change notifications.
 */
package jp.co.sydatra.animation;

final class FlushTask implements Runnable {
    @Override
    public void run() {
        DeferredNotifier.flush();
    }
}
