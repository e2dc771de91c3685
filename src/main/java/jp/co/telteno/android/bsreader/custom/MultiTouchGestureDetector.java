/*
 * Extends GestureDetector so multi-finger events go to BSGestureListener before ordinary gesture
 * detection; none of this runs while BSView reports its thread as breaking.
 */
package jp.co.telteno.android.bsreader.custom;

import android.view.GestureDetector;
import android.view.MotionEvent;

import jp.co.telteno.android.bsreader.mode3.sub20.SubMultiTouch;

class MultiTouchGestureDetector extends GestureDetector {
	
	final BSView view;
	
	MultiTouchGestureDetector(BSView view, OnGestureListener listener) {
		super(listener);
		this.view = view;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;
		if (! BSView.isBreakThread()) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// An up event is offered to onUp first; if onUp consumes it, multi-touch handling
				// is skipped.
				ret = BSGestureListener.getInstance(BSView.getInstance(view.context)).onUp(event);
			}
			if (!ret && (BSView.smt != null)) {
				if (!BSGestureListener.getInstance(BSView.getInstance(view.context)).isScrolling()) {
					if (SubMultiTouch.chkMultiPoint(event)) {
						if (!view.multiTouching) {
							view.multiTouching = BSView.smt.setMultiPointPressed(event);
						}
					} else {
						view.multiTouching = false;
					}
					if (view.multiTouching && !view.moving()) {
						ret = BSGestureListener.getInstance(BSView.getInstance(view.context)).onMultiTouch(event, BSView.smt);
					}
				}
				// While multi-touching, the event is reported as unhandled and never reaches the
				// base detector, so single-finger gestures do not fire mid-pinch.
				if (view.multiTouching) {
					return false;
				}
			}
		}
		if (!ret) ret = super.onTouchEvent(event);
		return ret;
	}
}
