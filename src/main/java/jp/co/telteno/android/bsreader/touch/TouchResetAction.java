/*
 * Resets per-touch state when a touch ends. It clears the multi-touch flag and the five-entry move
 * history, marks the touch as no longer started, then presses the stored end key if one was set.
 */
package jp.co.telteno.android.bsreader.touch;

// リセット操作
class TouchResetAction extends AbstractBSTouchAction {
    final BSTouch touch;

    TouchResetAction(final BSTouch touch) {
        super();
        this.touch = touch;
    }

    @Override
    public boolean init() {
        //一時的な状態フラグを初期化
        touch.m_fMultiTouch 	= false;
        //移動履歴の時間とポイントをクリア
        for (int i = 0; i < 5; i++) {
            touch.m_flMoveStackTime[i]	= 0;
            touch.m_ptMoveStackPoint[i][0] = 0;
            touch.m_ptMoveStackPoint[i][1] = 0;
        }
        touch.setTouchStart(false); // タッチイベント終了

        // 終了時キーが設定されていればキー処理
        if (touch.m_nTouchEndKey != 0) {
            touch.keyPressed();
        }
        return super.init();
    }
}
