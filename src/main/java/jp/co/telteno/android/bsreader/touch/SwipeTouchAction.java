/*
 * Turns a swipe into an action. init takes the direction from the down event event1 and the up
 * event event2. The JPEG and bunko views turn it into a key press. The R-scroll view chooses
 * between the next page, the previous page and an ordinary drag release. The balloon view reuses
 * that choice and presses back once a page turn is set.
 */
package jp.co.telteno.android.bsreader.touch;

import jp.co.telteno.android.bsreader.resource.ResOptionMenu;

//スワイプ操作
class SwipeTouchAction extends AbstractBSTouchAction {
    final BSTouch touch;
    int    direction = Coordinate.MOVE_RIGHT;

    SwipeTouchAction(final BSTouch touch) {
        super();
        this.touch = touch;
    }

    @Override
    public boolean init() {
        // Direction is down minus up: a down at x=200 and an up at x=80 give an offset of 120, the
        // larger axis, so the result is MOVE_LEFT.
        direction = Coordinate.getMoveDirection(touch.event1, touch.event2);
        return super.init();
    }

    @Override
    public void touchJpegView() {
        //キーパッドに情報を送る
        touch.onSwipeToKeypressed(direction, 20, -1, 19, -1);
    }

    @Override
    public void touchRScrlView() {
        touch.dragScrollReleasedRScrl(touch.event2);

        direction = mapDirectionForBinding(direction);
        direction = touch.wideKeyTurn(direction);
        // ページ番号取得
        int pageNo = touch.m_rscrl.getRScrlPageNo();

        // While a page turn is already pending, the new swipe stops here, so a second turn is not
        // flagged.
        if( touch.m_fTouchNext || touch.m_fTouchPrev ) {
            return;
        }
        // A mapped MOVE_RIGHT always flags the next page. MOVE_LEFT flags the previous page only
        // when the page number or the master's segment number is above zero. Any other case
        // recomputes the offset from m_touchBeforeCoor and finishes as an ordinary drag.
        if( direction == Coordinate.MOVE_RIGHT ) {
            touch.m_fTouchNext = true;
            touch.m_syncRScrlProc.setTouchDrag(false);
        } else if (direction == Coordinate.MOVE_LEFT
            && (pageNo > 0
                || (touch.m_canvas.m_master != null && touch.m_canvas.m_master.getSegmentNo() > 0))) {
            touch.m_fTouchPrev = true;
            touch.m_syncRScrlProc.setTouchDrag(false);
        } else {
            if( touch.m_touchBeforeCoor != null )
                touch.m_touchAfterCoor = touch.m_touchBeforeCoor.getOffset(touch.event2);

            touch.dragScrollRScrlAfter(touch.event2);
        }
    }

    @Override
    public void touchRScrlBalloon() {
        touchRScrlView();

        // ページ送り・戻しが決まったら戻るキーを発行
        if (touch.m_fTouchPrev || touch.m_fTouchNext) {
            touch.setKeyPressed(ResOptionMenu.BACK.getKeyCode());
            touch.m_fBalloonDrag = false;
        }
    }

    @Override
    public void touchBunkoView() {
        direction = mapDirectionForBinding(direction);
        touch.onSwipeToKeypressed(direction, 20, -1, 19, -1);
    }
    
    @Override
    public void touchBunkoIllust() {
        touch.dragScrollReleasedBunkoIllust();
        touch.dragScrollBunkoIllustAfter(touch.event2);
    }

    /**
     * With left binding, each direction becomes its opposite, so MOVE_UP becomes MOVE_DOWN;
     * otherwise it is returned unchanged.
     */
    private int mapDirectionForBinding(int direction) {
        if (touch.m_fLeftBinding) { // 左綴じのとき
            switch (direction) { // 左右・上下を反転する
            case Coordinate.MOVE_RIGHT:
                direction = Coordinate.MOVE_LEFT;
                break;
            case Coordinate.MOVE_LEFT:
                direction = Coordinate.MOVE_RIGHT;
                break;
            case Coordinate.MOVE_UP:
                direction = Coordinate.MOVE_DOWN;
                break;
            case Coordinate.MOVE_DOWN:
                direction = Coordinate.MOVE_UP;
                break;
            }
        }
        return direction;
    }
}
