/*
 * Ready callback queued by PageViewGestureListener.onResume when page counts differ; once the
 * container is ready it restores the current page index and redraws.
 */
package jp.co.sydatra.ebook.core.view;

import jp.co.sydatra.ebook.core.view.container.ReadyListener;

class LoadingOverCallback implements ReadyListener {

	final PageViewGestureListener gesture;
	
	LoadingOverCallback(PageViewGestureListener gesture) {
		this.gesture = gesture;
	}
	@Override
	public void onComplete() {
		gesture.pageView.viewContainer.setPageIndex(gesture.pageView.currentPageIndex);
		gesture.pageView.invalidateView();
	}

}
