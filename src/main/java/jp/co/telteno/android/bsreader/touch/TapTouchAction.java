/*
 * Turns a tap into a key press. The JPEG, balloon, zoom and bunko views ask their component which
 * key the tap at event1 maps to. The R-scroll view and the bunko illustration press key code 23
 * directly.
 */
package jp.co.telteno.android.bsreader.touch;

import jp.co.telteno.android.bsreader.resource.ResOptionMenu;

// タップ操作
class TapTouchAction extends AbstractBSTouchAction {
    final BSTouch touch;

    TapTouchAction(final BSTouch touch) {
        super();
        this.touch = touch;
    }

    @Override
    public void touchJpegView() {
        int key = touch.m_canvas.m_koma.touchReleasedJpegTap(new Coordinate(touch.event1));
        touch.setKeyPressed(key);
    }

    @Override
    public void touchRScrlView() {
        // During sequential scroll, if creating the balloon list returns false, the sequence-off
        // key is pressed instead of 23.
        if (touch.m_fRScrlSeqScrl) {
            if (!touch.m_rscrl.createRScrlballoonList(false, true)) {
                // セリフ表示は既に終了
                touch.setKeyPressed(ResOptionMenu.SEQUENCE_OFF.getKeyCode());
            } else {
                touch.setKeyPressed(23);
            }
        } else {
            touch.setKeyPressed(23);
        }
    }

    @Override
    public void touchRScrlBalloon() {
        // createStart is true only when sequential scroll is off, and it is passed to the balloon
        // tap handler.
        boolean createStart  = !touch.m_fRScrlSeqScrl;

        int key = touch.m_rscrl.touchReleasedRScrlTapBalloon(new Coordinate(touch.event1), createStart);
        touch.setKeyPressed(key);
    }

    @Override
    public void touchRScrlZoom() {
        int key = touch.m_rscrl.m_rscrlZoom.touchReleasedRScrlTapZoom(new Coordinate(touch.event1));
        touch.setKeyPressed(key);
    }

    @Override
    public void touchBunkoView() {
        int key = touch.m_canvas.m_bunko.touchReleasedBunkoTap(new Coordinate(touch.event1));
        touch.setKeyPressed(key);
    }

    @Override
    public void touchBunkoIllust() {
        touch.setKeyPressed(23);
    }
}
