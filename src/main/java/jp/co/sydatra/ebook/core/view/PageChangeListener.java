/*
 * Gesture listener that passes tap results to the page view's own handleDoubleTap method, unlike
 * its sibling listeners, which call the static dispatch methods.
 */
package jp.co.sydatra.ebook.core.view;

import jp.co.sydatra.ebook.core.gesture.GestureRecognizer;
import jp.co.sydatra.ebook.core.gesture.GestureListener;
import jp.co.sydatra.ebook.core.gesture.GestureResult;
import jp.co.sydatra.ebook.core.gesture.TapEvent;
import jp.co.sydatra.ebook.core.gesture.TapRecognizer;

class PageChangeListener implements GestureListener {
	final PageViewImpl pageView;
	
	PageChangeListener(PageViewImpl pageView) {
		this.pageView = pageView;
	}

	/* (非 Javadoc)
	 * @see jp.co.sydatra.ebook.core.gesture.GestureRecognizer.GestureListener#onGesture(jp.co.sydatra.ebook.core.gesture.GestureRecognizer, jp.co.sydatra.ebook.core.gesture.GestureRecognizer.GestureResult)
	 */
	@Override
	public void onGesture(GestureRecognizer recognizer, GestureResult result) {
		// Casts to TapRecognizer and TapEvent, so any other recognizer or result type throws
		// ClassCastException.
		pageView.handleDoubleTap((TapRecognizer) recognizer, (TapEvent) result);
	}

}
