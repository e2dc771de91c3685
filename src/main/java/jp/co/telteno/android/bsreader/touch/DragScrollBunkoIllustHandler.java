/*
 * Drives a timed follow-up scroll for the bunko illustration: each message calls
 * dragScrollBunkoIllustAfterMove(false) and queues the next one delayMillis later.
 */
package jp.co.telteno.android.bsreader.touch;

import android.os.Handler;
import android.os.Message;

// ドラッグスクロール用ハンドラ
class DragScrollBunkoIllustHandler extends Handler {
    final BSTouch touch;
    final long delayMillis;

    DragScrollBunkoIllustHandler(BSTouch touch, long delayMillis) {
        super();
        this.touch = touch;
        this.delayMillis = delayMillis;
    }

    @Override
    public void handleMessage(Message msg) {
        // A false result ends the loop by dropping any pending what-0 message.
        if (!touch.dragScrollBunkoIllustAfterMove(false)) {
            removeMessages(0);
        } else {
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    };
}
