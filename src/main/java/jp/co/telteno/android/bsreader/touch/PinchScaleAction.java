/*
 * While pinching is enabled, stores the R-scroll's current scale in touch.m_nScale for the view
 * and the zoom view; other hooks keep the base behavior.
 */
package jp.co.telteno.android.bsreader.touch;

// ピンチ中
class PinchScaleAction extends AbstractBSTouchAction {
    final BSTouch touch;

    PinchScaleAction(final BSTouch touch) {
        super();
        this.touch = touch;
    }

    @Override
    public boolean init() {
        return touch.isTouchPinchEnable();
    }

    @Override
    public void touchRScrlView() {
        // 現在のスケールを保持
        touch.m_nScale = touch.m_rscrl.getScale();
    }

    @Override
    public void touchRScrlZoom() {
        // 現在のスケールを保持
        touch.m_nScale = touch.m_rscrl.getScale();
    }
}
