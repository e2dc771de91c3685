/*
 * Ready callback that re-applies the page view's current page index to the container and then
 * redraws.
 */
package jp.co.sydatra.ebook.core.view;

import jp.co.sydatra.ebook.core.view.container.ReadyListener;

class ViewportResetCallback implements ReadyListener {

	final PageViewImpl pageView;
	
	ViewportResetCallback(PageViewImpl pageView) {
		this.pageView = pageView;
	}
	@Override
	public void onComplete() {
		pageView.viewContainer.setPageIndex(pageView.currentPageIndex);
		pageView.invalidateView();
	}
}
