/*
 * Finishes a drag when the finger lifts. For the R-scroll view and the balloon, and for the bunko
 * illustration, it passes the release event touch.event2 first to BSTouch's release step and then
 * to its after-drag step.
 */
package jp.co.telteno.android.bsreader.touch;

import android.view.MotionEvent;

// ドラッグリリース操作
// ドラッグ操作終了
class DragReleaseAction extends AbstractBSTouchAction {
    final BSTouch touch;

    DragReleaseAction(final BSTouch touch) {
        super();
        this.touch = touch;
    }

    /**
     * Returning false while a long press is active keeps a release that follows the options menu
     * from also scrolling.
     */
    @Override
    public boolean init() {
        // ロングプレス中は処理しない
        return touch.m_fLongPress ? false : super.init();
    }

    @Override
    public void touchRScrlView() {
        finishRScrlDrag(touch.event2);
    }

    @Override
    public void touchRScrlBalloon() {
        finishRScrlDrag(touch.event2);
    }

    @Override
	public void touchBunkoIllust() {
        // スクロール終了
        touch.dragScrollReleasedBunkoIllust( );
        touch.dragScrollBunkoIllustAfter(touch.event2);
	}

    private void finishRScrlDrag(final MotionEvent event) {
        // タッチによるＲスクロールの移動を作品に反映させる。
        touch.dragScrollReleasedRScrl(event);
        touch.dragScrollRScrlAfter(event);
    }
}
