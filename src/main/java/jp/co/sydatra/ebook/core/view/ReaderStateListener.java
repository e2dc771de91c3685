/*
 * Gesture listener that forwards tap results, along with its page view, to
 * PageViewImpl.dispatchTap.
 */
package jp.co.sydatra.ebook.core.view;

import jp.co.sydatra.ebook.core.gesture.GestureRecognizer;
import jp.co.sydatra.ebook.core.gesture.GestureListener;
import jp.co.sydatra.ebook.core.gesture.GestureResult;
import jp.co.sydatra.ebook.core.gesture.TapEvent;
import jp.co.sydatra.ebook.core.gesture.TapRecognizer;

class ReaderStateListener implements GestureListener {
	final PageViewImpl pageView;
	
	ReaderStateListener(PageViewImpl pageView) {
		this.pageView = pageView;
	}

	/* (非 Javadoc)
	 * @see jp.co.sydatra.ebook.core.gesture.GestureRecognizer.GestureListener#onGesture(jp.co.sydatra.ebook.core.gesture.GestureRecognizer, jp.co.sydatra.ebook.core.gesture.GestureRecognizer.GestureResult)
	 */
	@Override
	public void onGesture(GestureRecognizer recognizer, GestureResult result) {
		// Casts to TapRecognizer and TapEvent, so any other recognizer or result type throws
		// ClassCastException; register this only on a tap recognizer.
		PageViewImpl.dispatchTap(pageView, (TapRecognizer) recognizer, (TapEvent) result);
	}

}
