/*
 * Gesture callbacks that first offer each event to the layout's externally set gesture or
 * double-tap listener, but only while touch listening is enabled and that listener is set. For
 * scroll and fling, the layout's own handler runs whenever the external listener does not consume
 * the event. For long press, the external listener is notified and the layout's own handling still
 * follows if the window has focus. The double-tap callbacks use a separate listener field and have
 * no fallback.
 */
package jp.co.welrirel.android.xmdf.app.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * GestrueListenerの処理を行う。
 * リスナに設定可能なGestrueListenerのメソッドはほぼそのまま通知し、
 * 以下のメソッドに関してはオーバーライドする
 * onScroll(MotionEvent e1, MotionEvent e2, 
 *			     float distanceX, float distanceY)
 * onLongPress(MotionEvent e)
 * onFling(MotionEvent e1, MotionEvent e2, 
 *			 float velocityX, float velocityY)
 */
class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
	final ScrollLayout scrollLayout;

	ScrollGestureListener(ScrollLayout sl) {
		scrollLayout = sl;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returns true only when listening is enabled, a listener is set and that listener reports
		// the down as handled; any other case returns false.
		return (scrollLayout.isEnableTouchListener() &&
				scrollLayout.mOnGestrueListener != null &&
				scrollLayout.mOnGestrueListener.onDown(e));
	}
	
	@Override
	public void onShowPress(MotionEvent e) {
		if (scrollLayout.isEnableTouchListener() && 
			scrollLayout.mOnGestrueListener != null)
			scrollLayout.mOnGestrueListener.onShowPress(e);
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return (scrollLayout.isEnableTouchListener() &&
				scrollLayout.mOnGestrueListener != null &&
				scrollLayout.mOnGestrueListener.onSingleTapUp(e));
	}
	
	@Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, 
            float distanceX, float distanceY) {
		// Short-circuit evaluation means the layout scrolls itself only if the external listener
		// is disabled, absent or returns false, so a consuming listener suppresses the layout's
		// scrolling.
		return ((scrollLayout.isEnableTouchListener() &&
				scrollLayout.mOnGestrueListener != null &&
				scrollLayout.mOnGestrueListener.onScroll(e1, e2, distanceX, distanceY)) ||
				scrollLayout.onScrollViewScroll(e1, e2, distanceX, distanceY));
	}
	
	@Override
	public void onLongPress(MotionEvent e) {
		if (scrollLayout.isEnableTouchListener() && 
			scrollLayout.mOnGestrueListener != null)
			scrollLayout.mOnGestrueListener.onLongPress(e);
		// Unlike scroll and fling, the external listener cannot block this step, so both the
		// listener and the layout react to the same long press.
		if(scrollLayout.hasWindowFocus()){
			// ウインドウにフォーカスがあるときのみ処理する
			scrollLayout.onScrollViewLongPress(e);
		}
	}
	
	@Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, 
            float velocityX, float velocityY) { 
		// Because && binds tighter than ||, this groups as (enabled && listener &&
		// listener.onFling) || layout fling, which is the same fallback used by onScroll.
		return (scrollLayout.isEnableTouchListener() &&
				scrollLayout.mOnGestrueListener != null &&
				scrollLayout.mOnGestrueListener.onFling(e1, e2, velocityX, velocityY) ||
				scrollLayout.onScrollviewFling(e1, e2, velocityX, velocityY));
	}
	
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return (scrollLayout.isEnableTouchListener() &&
				scrollLayout.mOnDoubleTapListener != null &&
				scrollLayout.mOnDoubleTapListener.onSingleTapConfirmed(e));
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return (scrollLayout.isEnableTouchListener() &&
				scrollLayout.mOnDoubleTapListener != null &&
				scrollLayout.mOnDoubleTapListener.onDoubleTap(e));
	}
	
	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return (scrollLayout.isEnableTouchListener() &&
				scrollLayout.mOnDoubleTapListener != null &&
				scrollLayout.mOnDoubleTapListener.onDoubleTapEvent(e));
	}
	    
}
