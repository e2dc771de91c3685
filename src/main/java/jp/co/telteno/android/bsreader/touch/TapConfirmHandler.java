/*
 * Confirms a single tap 200 ms after scheduling. Scheduling clears event.tap and marks the handler
 * busy. When the message fires, a stored tap is reported and sets state 7. State 7 then runs the
 * finish cleanup, cancels the long-press timer and calls the finish callback.
 */
package jp.co.telteno.android.bsreader.touch;

import android.os.Handler;
import android.os.Message;

// タップ有効かどうかの判定用ハンドラ
class TapConfirmHandler extends Handler {
    final BSTouchEvent event;
    private boolean idle = true;

    TapConfirmHandler(BSTouchEvent event) {
        super();
        this.event = event;
    }

    public void scheduleTapConfirm() {
        event.tap = null;
        idle = false;
        sendMessageDelayed(obtainMessage(0), 200L); // 200[msec]
    }

    public void cancelTapConfirm() {
        if (!idle) {
            idle = true;
            removeMessages(0);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (event.tap != null) {
            // シングルタップ
            event.onBSSingleTapConfirmed(event.tap);
            event.m_nEvent = 7; // タッチ操作終了
        } else if (event.m_nEvent == 1) {
            // 押下中は状態を保持
        }

        // イベント終了チェック
        if (event.m_nEvent == 7) {
            // 汎用的な破棄処理、と順番に初期化
            event.touchActionFinish();
            // ロングタッチハンドラをキャンセル
            event.m_PressLongHandler.cancelLongPress();
            event.onBSTouchFinish();
        }

        // The handler returns to idle after every message, so cancelTapConfirm does nothing until
        // the next schedule.
        idle = true;
        removeMessages(0);
    }

    public boolean isIdle() {
        return idle;
    }
}
