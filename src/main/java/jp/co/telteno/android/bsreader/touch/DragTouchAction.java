/*
 * Handles a finger moving on screen. init records the start point from event1, its offset to
 * event2 and a history entry, then lets the drag proceed only when dragging is enabled. R-scroll
 * views move their content, while a drag outside a balloon or in zoom presses the back key.
 */
package jp.co.telteno.android.bsreader.touch;

import jp.co.telteno.android.bsreader.resource.ResOptionMenu;

// ドラッグ操作
class DragTouchAction extends AbstractBSTouchAction {
    final BSTouch touch;

    DragTouchAction(final BSTouch touch) {
        super();
        this.touch = touch;
    }

    @Override
    public boolean init() {
        if (touch.m_fLongPress) {
        // ロングプレス中はドラッグ操作無効
            return false;
        }

        // 座標をセット
        touch.m_touchBeforeCoor = new Coordinate(touch.event1);
        // getOffset subtracts the current point from the start, so moving from x=100 to x=130 with
        // no vertical change gives x offset -30 and direction MOVE_RIGHT.
        touch.m_touchAfterCoor = touch.m_touchBeforeCoor.getOffset(touch.event2);
        touch.setMoveStack(touch.event2); // タッチ時間/位置の履歴に追加

        return touch.m_fTouchDragEnable;
    }

    @Override
    public void touchRScrlView() {
        //Rscrllタッチ移動
        touch.touchMoveRScrlDrag();
    }

    @Override
    public void touchRScrlBalloon() {
        if (!touch.m_rscrl.isScrlBalloonClickEvent()) {
            // 吹き出し領域外の場合、前画面に戻る処理
            touch.keyPressed(ResOptionMenu.BACK.getKeyCode());
        } else {
            touch.m_fBalloonDrag = true;
            touch.touchMoveRScrlDrag();
        }
    }

    @Override
    public void touchRScrlZoom() {
        touch.keyPressed(ResOptionMenu.BACK.getKeyCode());
    }

	@Override
	public void touchBunkoIllust() {
        touch.dragScrollBunkoIllust();
	}
}
