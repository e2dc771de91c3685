/*
 * Gesture listener that forwards drag results, along with its page view, to
 * PageViewImpl.dispatchTouch.
 */
package jp.co.sydatra.ebook.core.view;

import jp.co.sydatra.ebook.core.gesture.DragRecognizer;
import jp.co.sydatra.ebook.core.gesture.GestureRecognizer;
import jp.co.sydatra.ebook.core.gesture.GestureListener;
import jp.co.sydatra.ebook.core.gesture.GestureResult;
import jp.co.sydatra.ebook.core.gesture.TouchRecord;

class LayoutChangeListener implements GestureListener {
	final PageViewImpl pageView;
	
	LayoutChangeListener(PageViewImpl pageView) {
		this.pageView = pageView;
	}

	/* (非 Javadoc)
	 * @see jp.co.sydatra.ebook.core.gesture.GestureRecognizer.GestureListener#onGesture(jp.co.sydatra.ebook.core.gesture.GestureRecognizer, jp.co.sydatra.ebook.core.gesture.GestureRecognizer.GestureResult)
	 */
	@Override
	public void onGesture(GestureRecognizer recognizer, GestureResult result) {
		// Casts to DragRecognizer and TouchRecord, so any other recognizer or result type throws
		// ClassCastException; register this only on a drag recognizer.
		PageViewImpl.dispatchTouch(pageView, (DragRecognizer) recognizer, (TouchRecord) result);
	}

}
