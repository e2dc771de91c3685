/*
 * Ready callback queued by PageViewGestureListener.onPause; once the container is ready it
 * re-applies the current page index and redraws the view.
 */
package jp.co.sydatra.ebook.core.view;

import jp.co.sydatra.ebook.core.view.container.ReadyListener;

class ForwardOverCallback implements ReadyListener {

	final PageViewGestureListener gesture;
	
	ForwardOverCallback(PageViewGestureListener gesture) {
		this.gesture = gesture;
	}
	@Override
	public void onComplete() {
		gesture.pageView.viewContainer.setPageIndex(gesture.pageView.currentPageIndex);
		gesture.pageView.invalidateView();
	}

}
