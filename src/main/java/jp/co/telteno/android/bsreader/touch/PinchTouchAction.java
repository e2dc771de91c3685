/*
 * In the JPEG view, bunko view and illustration, the touch is handed to m_stap. In the R-scroll
 * views, setTouchDoubleEndKey is set with event1's coordinates and a key is pressed: WHOLE_ON for
 * the plain view, BACK for the balloon and ZOOM for the zoom view. The balloon and zoom views also
 * call setBlnEndKey with 206.
 */
package jp.co.telteno.android.bsreader.touch;

import jp.co.telteno.android.bsreader.resource.ResOptionMenu;

// ピンチ操作
class PinchTouchAction extends AbstractBSTouchAction {
    final BSTouch touch;

    PinchTouchAction(final BSTouch touch) {
        super();
        this.touch = touch;
    }

    @Override
    public boolean init() {
        return touch.isTouchPinchEnable();
    }

    @Override
    public void touchJpegView() {
        touch.m_stap.touchJpegView();
    }

    @Override
    public void touchRScrlView() {
        // In the plain view, nothing happens while the canvas is in scroll mode.
        if( touch.m_canvas.isScroll() == false )  { // 単ｺﾏ拡大縮小時以外は無効
            touch.m_rscrl.setTouchDoubleEndKey( true, (int)touch.event1.getX( ), (int)touch.event1.getY() );
            touch.setKeyPressed(ResOptionMenu.WHOLE_ON.getKeyCode());			
        }
    }

    @Override
    public void touchRScrlBalloon() {
        touch.m_rscrl.setTouchDoubleEndKey( true, (int)touch.event1.getX( ), (int)touch.event1.getY() );
        touch.setKeyPressed(ResOptionMenu.BACK.getKeyCode());
        touch.m_rscrl.setBlnEndKey( 206, true );				
    }

    @Override
    public void touchRScrlZoom() {
        touch.m_rscrl.setTouchDoubleEndKey( true, (int)touch.event1.getX( ), (int)touch.event1.getY() );
        touch.setKeyPressed(ResOptionMenu.ZOOM.getKeyCode());;
        touch.m_rscrl.setBlnEndKey( 206, true );				
    }
    
    @Override
    public void touchBunkoView() {
    	touch.m_stap.touchBunkoView();
    }

    @Override
	public void touchBunkoIllust() {
    	touch.m_stap.touchBunkoIllust();
	}
}
