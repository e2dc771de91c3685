/*
 * Handles a second finger going down. init refuses during a long press or when pinching is
 * disabled. Each R-scroll hook passes event1 to the multi-touch tracker, with the display width,
 * height and wide mode; the balloon view also presses the back key.
 */
package jp.co.telteno.android.bsreader.touch;

import android.view.MotionEvent;

import jp.co.telteno.android.bsreader.resource.ResOptionMenu;

// マルチタッチ時のタッチダウン
class MultiTouchAction extends AbstractBSTouchAction {
    final BSTouch touch;

    MultiTouchAction(final BSTouch touch) {
        super();
        this.touch = touch;
    }

    @Override
    public boolean init() {
        return touch.m_fLongPress ? false : touch.isTouchPinchEnable();
    }

    @Override
    public void touchRScrlView() {
        updateMultiTouch(touch.event1);
    }

    @Override
    public void touchRScrlBalloon() {
        updateMultiTouch(touch.event1);
        touch.keyPressed(ResOptionMenu.BACK.getKeyCode());
    }

    @Override
    public void touchRScrlZoom() {
        updateMultiTouch(touch.event1);
    }

    private void updateMultiTouch(final MotionEvent event) {
        if(touch.m_multi.setMultiPointPressed(event, touch.m_rcRealDisp[2], touch.m_rcRealDisp[3], touch.m_fWideMode )) {
            // Only on the first accepted multi-touch, any running drag is ended and both page-turn
            // flags are cleared. The current scale and the canvas limits are also captured for the
            // pinch that follows.
            if (!touch.m_fMultiTouch) {
                touch.m_fMultiTouch = true;
                if( touch.m_syncRScrlProc.getTouchDrag( ) ) {
                    touch.dragScrollRScrlEnd();
                    touch.m_fTouchNext = false;
                    touch.m_fTouchPrev = false;
                }
                touch.m_nScale = touch.m_rscrl.getScale( );
                touch.m_nScaleMAX = touch.m_canvas.getScaleMAX( );
                touch.m_nScaleMIN = touch.m_canvas.getScaleMIN( );
            }
        }
    }
}
