/*
 * Gesture listener that hands pan results to PageViewImpl.dispatchScroll. It casts the recognizer
 * to PanRecognizer and the result to DragEvent, so any other types throw ClassCastException.
 */
package jp.co.sydatra.ebook.core.view;

import jp.co.sydatra.ebook.core.gesture.GestureRecognizer;
import jp.co.sydatra.ebook.core.gesture.GestureListener;
import jp.co.sydatra.ebook.core.gesture.GestureResult;
import jp.co.sydatra.ebook.core.gesture.DragEvent;
import jp.co.sydatra.ebook.core.gesture.PanRecognizer;

class GroupChangeListener implements GestureListener {
	final PageViewImpl pageView;
	
	GroupChangeListener(PageViewImpl pageView) {
		this.pageView = pageView;
	}

	@Override
	public void onGesture(GestureRecognizer recognizer,
			GestureResult result) {
		PageViewImpl.dispatchScroll(pageView, (PanRecognizer) recognizer, (DragEvent) result);
	}

}
