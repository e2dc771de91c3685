/*
 * Runs once the view container reports it is ready after an asynchronous reflow. It moves the
 * container to the current page shifted by a fixed offset and reports the new total page count. In
 * view mode 2 it then restarts the viewport at that page.
 */
package jp.co.sydatra.ebook.core.view;

import jp.co.sydatra.ebook.core.util.DebugLog;
import jp.co.sydatra.ebook.core.view.container.ReadyListener;

class AsyncReflowCallback implements ReadyListener {

	final PageViewImpl pageView;
	final int offset;
	
	AsyncReflowCallback(PageViewImpl pageView, int offset) {
		this.pageView = pageView;
		this.offset = offset;
	}
	@Override
	public void onComplete() {
		// The sum is not clamped here, so with currentPageIndex 10 and offset 2 the container is
		// asked for page 12.
		int index = ((pageView.currentPageIndex + offset));
		DebugLog.log("onAsyncReflowFinished: onReloadCompleted: "+index);
		pageView.viewContainer.setPageIndex(index);
		if (pageView.listener != null) {
			pageView.listener.onPageViewReflowComplete(pageView.getTotalPageCount());
			//ビューモードが2の場合はビューポートを改めて開始する
			if (pageView.viewMode == 2) {
				pageView.startViewport(index, pageView.viewportOffset);
			}
		}
	}
}
