package jp.co.sydatra.ebook.core.view;

import jp.co.sydatra.ebook.core.gesture.FlingRecognizer;
import jp.co.sydatra.ebook.core.gesture.GestureRecognizer;
import jp.co.sydatra.ebook.core.gesture.GestureListener;
import jp.co.sydatra.ebook.core.gesture.GestureResult;
import jp.co.sydatra.ebook.core.gesture.FlingEvent;

/**
 * Passes results to handleDrag. Register this only on a FlingRecognizer whose results are
 * FlingEvent, because both casts throw ClassCastException for any other recognizer or result type.
 */
class RendererChangeListener implements GestureListener {
	final PageViewImpl pageView;
	
	RendererChangeListener(PageViewImpl pageView) {
		this.pageView = pageView;
	}

	/* (非 Javadoc)
	 * @see jp.co.sydatra.ebook.core.gesture.GestureRecognizer.GestureListener#onGesture(jp.co.sydatra.ebook.core.gesture.GestureRecognizer, jp.co.sydatra.ebook.core.gesture.GestureRecognizer.GestureResult)
	 */
	@Override
	public void onGesture(GestureRecognizer recognizer, GestureResult result) {
		PageViewImpl.dispatchDrag(pageView, (FlingRecognizer) recognizer, (FlingEvent) result);
	}

}
