/*
 * Ready callback run after a reload. It moves the container to the stored page index, then reports
 * either a finished reflow with the total page count or a provisional reflow with the supported
 * functions.
 */
package jp.co.sydatra.ebook.core.view;

import jp.co.sydatra.ebook.core.util.DebugLog;
import jp.co.sydatra.ebook.core.view.container.ReadyListener;

class ReloadCompleteCallback implements ReadyListener {

	final PageViewImpl pageView;
	final int pageIndex;
	final boolean reflowComplete;
	
	ReloadCompleteCallback(PageViewImpl pageView, int pageIndex, boolean complete) {
		this.pageView = pageView;
		this.pageIndex = pageIndex;
		this.reflowComplete = complete;
	}
	@Override
	public void onComplete() {
		DebugLog.log("onParsePrepared: onReloadCompleted: "+pageIndex);
		pageView.viewContainer.setPageIndex(pageIndex);
		if (pageView.listener != null) {
			// Only a finished reflow restarts the viewport in view mode 2; a provisional reflow
			// always reports 0 as its second value.
			if (reflowComplete) {
				pageView.listener.onPageViewReflowComplete(pageView.getTotalPageCount());
				//ビューモードが2の場合はビューポートを改めて開始する
				if (pageView.viewMode == 2) {
					pageView.startViewport(pageIndex, pageView.viewportOffset);
				}
			} else {
				pageView.listener.onPageViewReflowProvisional(pageView.getSupportedFunction(), 0);
			}
		}
	}
}
