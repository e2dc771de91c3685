/*
 * Gesture listener that forwards each pinch result to PageViewImpl.dispatchPinch, together with
 * the page view and the recognizer that fired.
 */
package jp.co.sydatra.ebook.core.view;

import jp.co.sydatra.ebook.core.gesture.GestureRecognizer;
import jp.co.sydatra.ebook.core.gesture.GestureListener;
import jp.co.sydatra.ebook.core.gesture.GestureResult;
import jp.co.sydatra.ebook.core.gesture.MultiTouchRecord;
import jp.co.sydatra.ebook.core.gesture.PinchRecognizer;

class FlowChangeListener implements GestureListener {
	final PageViewImpl pageView;
	
	FlowChangeListener(PageViewImpl pageView) {
		this.pageView = pageView;
	}

	/* (非 Javadoc)
	 * @see jp.co.sydatra.ebook.core.gesture.GestureRecognizer.GestureListener#onGesture(jp.co.sydatra.ebook.core.gesture.GestureRecognizer, jp.co.sydatra.ebook.core.gesture.GestureRecognizer.GestureResult)
	 */
	@Override
	public void onGesture(GestureRecognizer recognizer, GestureResult result) {
		// Both casts throw ClassCastException if this listener is registered on any recognizer
		// other than a PinchRecognizer, or receives anything but a MultiTouchRecord.
		PageViewImpl.dispatchPinch(pageView, (PinchRecognizer) recognizer, (MultiTouchRecord) result);
	}

}
