/*
 * Touch handler for the scroll surface that updates gesture fields on the owning XmdfUIBase and
 * decides whether an event is consumed. While a book view exists, it claims events during
 * pen-driven text selection, turns a long touch followed by a move into a scroll, and on release
 * either ends the character selection or clears the scroll state.
 */
package jp.co.welrirel.android.xmdf.app;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

/**
 * ScrollSurface タッチリスナ<br>
 * ScrollSurface touch listener
 */
class XmdfTouchListener implements View.OnTouchListener {
	
    final XmdfUIBase owner;

    XmdfTouchListener(XmdfUIBase owner) {
    	this.owner = owner;
    }
        
    /**
     * フリック中かどうかのフラグを設定し、テキスト選択やロングタッチ後のスクロールを処理する
     * @param v Viewのインスタンス<br>
     *          View instance
     * @param event タッチイベント情報
     * @return イベントがリスナーで消費されたかどうか
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
        	owner.mIsEnableFling = true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP || 
        	event.getAction() == MotionEvent.ACTION_CANCEL) {
                owner.mDistanceX = owner.mDistanceY = 0;
                owner.mDisableMove = false;
        }
        try {
            boolean result = false;
            if (owner.mBookView != null) {
                owner.mXmdfSurfaceView.setAnimation((byte) 4);
                boolean pointer = owner.isCharSelectingEnd();    // ポインタの状態

                // テキスト選択中はここで判定する
                if (pointer && owner.mBookView.getPoinerController().getPenKeyStatus()) {
                    result = true;
                } else {
                    int action = event.getAction();
                    // Java precedence makes this (!scroll && !longTouch) || action != UP, so only
                    // an UP during a scroll or a long touch reaches the else branch. For example,
                    // a MOVE after a long touch starts scrolling and is consumed.
                    if (!owner.mIsScroll && !owner.mIsLongToutch || action != MotionEvent.ACTION_UP) {
                        if (owner.mIsLongToutch && action == MotionEvent.ACTION_MOVE) {
                            owner.mIsScroll = true;
                            owner.startScroll(event);
                            result = true;
                        }
                    } else {
                        if (owner.isCharSelectingEnd()) {
                            Point pos = new Point((int)event.getX(), (int)event.getY());
                            // Ending a selection at the release point leaves the result false, so
                            // the view still receives the UP.
                            owner.releasePointer(pos);
                        } else {
                            owner.mIsScroll = false;
                            owner.mIsLongToutch = false;
                            result = true;
                        }
                    }
                }
            }
            return result;
        } catch (Exception ex) {
            XmdfUIBase.onXmdfException(ex, owner.mOnXmdfExceptionListener);
        }
        return false;
    }	
	
}
