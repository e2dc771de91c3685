/*
 * Ends a pinch, but only if multi-touch was active. Both views finish scaling and run the
 * follow-on scroll. The view also leaves zoom and copies the R-scroll scale into the canvas, while
 * the zoom view rebuilds the zoom and presses the zoom key.
 */
package jp.co.telteno.android.bsreader.touch;

import jp.co.telteno.android.bsreader.resource.ResOptionMenu;

// ピンチ終了。スケーリング終了とスケーリング終了後の終端スクロール処理
class PinchScaleEndAction extends AbstractBSTouchAction {
    final BSTouch touch;

    PinchScaleEndAction(final BSTouch touch) {
        super();
        this.touch = touch;
    }

    @Override
    public boolean init() {
        return touch.isTouchPinchEnable();
    }

    @Override
    public void touchRScrlView() {
        if (touch.m_fMultiTouch) {
            // The order is finish scaling, scroll, exit zoom, then sync the canvas scale, so the
            // canvas takes the scale left after zoom is exited.
            touch.touchRScrlScalingEnd();
            // スクロール実行
            touch.touchRScrlScalingSeqScrl();
            touch.m_rscrl.exitRScrlZoom( );

            // 作品とＲスクロールのスケールバランスを合わせる。
            touch.m_canvas.m_nScale = touch.m_rscrl.getScale( );
        }
    }

    @Override
    public void touchRScrlZoom() {
        if (touch.m_fMultiTouch) {
            touch.touchRScrlScalingEnd();
            touch.m_rscrl.m_rscrlZoom.setupRScrlZoom();
            touch.setKeyPressed(ResOptionMenu.ZOOM.getKeyCode());
            // スクロール実行
            touch.touchRScrlScalingSeqScrl();
        }
    }
}
