/*
 * Decides which gesture pairs may not run together: a pair is blocked when one side is the page
 * view's scroll detector and the other is its fling or zoom detector.
 */
package jp.co.sydatra.ebook.core.view;

import jp.co.sydatra.ebook.core.gesture.GestureRecognizer;
import jp.co.sydatra.ebook.core.gesture.RecognizerListener;

class ConflictFilter implements RecognizerListener {
	final PageViewImpl pageView;
	
	ConflictFilter(PageViewImpl pageView) {
		this.pageView = pageView;
	}

	/* (非 Javadoc)
	 * @see jp.co.sydatra.ebook.core.gesture.RecognizerListener#isBlocked(jp.co.sydatra.ebook.core.gesture.GestureRecognizer, jp.co.sydatra.ebook.core.gesture.GestureRecognizer)
	 */
	@Override
	public boolean isBlocked(GestureRecognizer result, GestureRecognizer detector) {
		// Argument order does not matter, so scroll against fling blocks both ways, while fling
		// against zoom is not blocked.
		return (((result == pageView.scrollDetector) || (detector == pageView.scrollDetector)) &&
				((result == pageView.flingDetector) || (detector == pageView.flingDetector) ||
				 (result == pageView.zoomDetector) || (detector == pageView.zoomDetector)));
	}

}
