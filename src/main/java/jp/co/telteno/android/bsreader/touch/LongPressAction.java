/*
 * Responds to a long press. init sets the shared long-press flag, which makes the drag, release
 * and multi-touch actions refuse to run. The JPEG, R-scroll, balloon and bunko views open the
 * options menu. In the zoom view, holding a zoom button repeats the zoom step instead.
 */
package jp.co.telteno.android.bsreader.touch;

// ロングプレス操作
class LongPressAction extends AbstractBSTouchAction {
    final BSTouch touch;

    LongPressAction(final BSTouch touch) {
        super();
        this.touch = touch;
    }

    @Override
    public boolean init() {
        touch.m_fLongPress = true;
        return touch.m_fLongPress;
    }

    @Override
    public void touchJpegView() {
        openMenu();
    }

    @Override
    public void touchRScrlView() {
        openMenu();
    }

    @Override
    public void touchRScrlBalloon() {
        openMenu();
    }

    @Override
    public void touchRScrlZoom() {
        if (!touch.m_rscrl.m_rscrlZoom.isRScrlZoomTouchButton(new Coordinate(touch.event1))) {
            // ズームボタン外ならメニューを表示
            if (!touch.m_fZoomButtonLongPress) {
                openMenu();
            }
        } else {
            if (!touch.m_fZoomButtonLongPress) { // 初回処理
                // The first call sets the mark to press time plus 500 ms. The step then runs only
                // when the event time passes the mark by more than 500 ms, after which the mark
                // moves to that time plus 500. Pressed at 1000, the mark is 1500 and the step
                // first fires after 2000.
                touch.m_flLongTouchTime = touch.event1.getEventTime( ) + 500;
                touch.m_fZoomButtonLongPress = true;
            }
            long time = touch.event1.getEventTime();
            // 最初だけ５００[msec]待つ
            if (((time - touch.m_flLongTouchTime )) > 500) {
                touch.m_rscrl.m_rscrlZoom.touchReleasedRScrlLongTouchZoom(new Coordinate(touch.event1));
                touch.m_flLongTouchTime = time + 500;
            }
        }
    }

    @Override
    public void touchBunkoView() {
        openMenu();
    }

    @Override
    public void touchBunkoIllust() {
        openMenu();
    }

    private void openMenu() {
        touch.m_parent.openOptionsMenu();
    }
}
