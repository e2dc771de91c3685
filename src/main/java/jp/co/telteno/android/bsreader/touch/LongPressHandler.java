/*
 * Posts a message one second after a press. If it arrives while event.down is set and m_nEvent is
 * still 1, it moves m_nEvent to 2 and reports a long press with the down event. cancelLongPress
 * drops the pending message.
 */
package jp.co.telteno.android.bsreader.touch;

import android.os.Handler;
import android.os.Message;

// ロングタッチ用ハンドラ
class LongPressHandler extends Handler {
    final BSTouchEvent event;

    LongPressHandler(BSTouchEvent event) {
        super();
        this.event = event;
    }

    public void postLongPress() {
        sendMessageDelayed(obtainMessage(0), 1000L); // ロングタッチ判定 (1[sec])
    }

    public void cancelLongPress() {
        removeMessages(0);
    }

    @Override
    public void handleMessage(Message msg) {
        if (event.down == null || event.m_nEvent != 1) {
            return; // 無効動作
        }

        event.m_nEvent = 2;
        event.onBSLongPress(event.down);
    }
}
