/*
 * While pinching is enabled, passes each move event, event1, to pinchRScrlScaling for the R-scroll
 * view and the zoom view.
 */
package jp.co.telteno.android.bsreader.touch;

// ピンチ中。 Rscrlのスケーリング
class PinchScalingAction extends AbstractBSTouchAction {
    final BSTouch touch;

    PinchScalingAction(final BSTouch touch) {
        super();
        this.touch = touch;
    }

    @Override
    public synchronized boolean init() {
        return touch.isTouchPinchEnable();
    }

    @Override
    public void touchRScrlView() {
        touch.pinchRScrlScaling(touch.event1);
    }

    @Override
    public void touchRScrlZoom() {
        touch.pinchRScrlScaling(touch.event1);
    }
}
