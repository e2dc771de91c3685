/*
 * Gesture listener that forwards double-tap results, along with its page view, to
 * PageViewImpl.dispatchScale.
 */
package jp.co.sydatra.ebook.core.view;

import jp.co.sydatra.ebook.core.gesture.DoubleTapRecognizer;
import jp.co.sydatra.ebook.core.gesture.GestureRecognizer;
import jp.co.sydatra.ebook.core.gesture.GestureListener;
import jp.co.sydatra.ebook.core.gesture.GestureResult;
import jp.co.sydatra.ebook.core.gesture.DoubleTapEvent;

class HighlightChangeListener implements GestureListener {
	final PageViewImpl pageView;
	
	HighlightChangeListener(PageViewImpl pageView) {
		this.pageView = pageView;
	}

	/* (非 Javadoc)
	 * @see jp.co.sydatra.ebook.core.gesture.GestureRecognizer.GestureListener#onGesture(jp.co.sydatra.ebook.core.gesture.GestureRecognizer, jp.co.sydatra.ebook.core.gesture.GestureRecognizer.GestureResult)
	 */
	@Override
	public void onGesture(GestureRecognizer recognizer,
			GestureResult result) {
		// Casts to DoubleTapRecognizer and DoubleTapEvent, so registering this on any other
		// recognizer, or passing another result type, throws ClassCastException.
		PageViewImpl.dispatchScale(pageView, (DoubleTapRecognizer) recognizer, (DoubleTapEvent) result);
	}

}
