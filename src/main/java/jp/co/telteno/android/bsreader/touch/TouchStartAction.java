/*
 * Starts a touch. init runs only when touch events are enabled, the app is not finishing and no
 * touch is already started. It clears the coordinates and flags, snapshots scale, wide mode and
 * the display rectangle, and records event1 as the first history entry. Each R-scroll hook copies
 * the first plane rectangle.
 */
package jp.co.telteno.android.bsreader.touch;

import jp.co.telteno.android.bsreader.common.BSLib;

// 開始操作
class TouchStartAction extends AbstractBSTouchAction {
    final BSTouch touch;

    TouchStartAction(final BSTouch touch) {
        super();
        this.touch = touch;
    }

    // タッチイベント開始要求を排他的に処理
    private synchronized boolean tryBeginTouch() {
        // The check and set happen under this instance's lock, so two calls cannot both claim the
        // touch; TouchResetAction clears the flag again.
        if (touch.isTouchStart()) { // タッチイベントが動作中
            return false;
        } else {
            touch.setTouchStart(true);
            return true;
        }
    };

    @Override
    public synchronized boolean init() {
        // タッチイベント動作停止指示or終了指示or既にタッチ開始処理中の場合、処理しない
        if (!touch.isTouchEventEnable() 
            || touch.m_canvas.isAppFinish() 
            || !tryBeginTouch()) {
            return false;
        }

        touch.m_touchBeforeCoor = null;
        touch.m_touchAfterCoor = null;
        touch.m_nMoveStack  = 0;
        touch.m_nScale = touch.m_canvas.m_nScale;
        touch.m_fWideMode = touch.m_canvas.m_face.isWideMode();
        touch.m_fLongPress = false;
        touch.m_fZoomButtonLongPress = false;
        touch.m_rcRealDisp = touch.m_canvas.m_BSImage.getRealDisp();
        // Zero means no end key, so the reset presses nothing unless a later step sets one.
        touch.m_nTouchEndKey  = 0;
        touch.setMoveStack(touch.event1);

        return super.init();
    }

	@Override
	public void touchRScrlView() {
		//Rscroll移動量初期化
		// タッチ長方形も初期化
		BSLib.copyRECT(touch.m_rcPlaneRect, touch.m_rscrl.m_rcPlaneRect[0]);
	}

	@Override
	public void touchRScrlEvent() {
		// タッチ長方形を初期化
		BSLib.copyRECT(touch.m_rcPlaneRect, touch.m_rscrl.m_rcPlaneRect[0]);
    }

    @Override
    public void touchRScrlBalloon() {
		//Rscroll移動量初期化
		// タッチ長方形も初期化
		BSLib.copyRECT(touch.m_rcPlaneRect, touch.m_rscrl.m_rcPlaneRect[0]);

    }

    @Override
    public void touchRScrlZoom() {
		//Rscroll移動量初期化
		// タッチ長方形も初期化
		BSLib.copyRECT(touch.m_rcPlaneRect, touch.m_rscrl.m_rcPlaneRect[0]);
    }
}
