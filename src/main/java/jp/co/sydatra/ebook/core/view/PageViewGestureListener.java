/*
 * Turns view container callbacks into state changes on the shared PageViewImpl and into
 * notifications to its listener. Scale and range callbacks update viewMode, viewportOffset and
 * currentPageIndex. Page changes choose the current page according to layout type. Each touch
 * callback returns the negation of the listener's answer. onPause and onResume compare the
 * layout's page count with the session's, and either defer work to a ReadyListener or notify the
 * listener at once.
 */
package jp.co.sydatra.ebook.core.view;

import jp.co.sydatra.ebook.core.animation.Transaction;
import jp.co.sydatra.ebook.core.view.container.ContainerCallbacks;

class PageViewGestureListener implements ContainerCallbacks {
	final PageViewImpl pageView;
	
	PageViewGestureListener(PageViewImpl pageView) {
		this.pageView = pageView;
	}

	/* (非 Javadoc)
	 * @see jp.co.sydatra.ebook.core.view.container.ContainerCallbacks#onLoaded()
	 */
	@Override
	public void onLoaded() {
		pageView.invalidateView();
	}

	/* (非 Javadoc)
	 * @see jp.co.sydatra.ebook.core.view.container.ContainerCallbacks#onScale(float)
	 */
	@Override
	public void onScale(float scale) {
		pageView.listener.onPageViewZoom(scale);
		//スケールが戻った場合
		if ((scale == 1) && (pageView.viewMode != 0)) {
			pageView.viewMode = 0;
			pageView.viewportOffset = 0;
			//ビューモードの変更を通知する
			if (pageView.listener != null) {
				pageView.listener.onPageViewChangeViewMode(0);
			}
		}
	}
	
	@Override
	public void onBoundsChanged(float left, float top, float right, float bottom) {
		pageView.maskLayer.move(left, top, right, bottom);
	}
	
	@Override
	public void onRangeChanged(int first, int last) {
		if (pageView.listener != null) {
			//表示範囲を保持する
			pageView.currentPageIndex = first;
			pageView.viewportOffset = last;
			//アニメーションの時間だけ遅らせて通知する
			long wait = Transaction.current().getDuration();
			pageView.getView().postDelayed(new ViewportChangeTask(this, first, last), wait);
		}
	}
	
	@Override
	public void onPagesChanged(int[] pages, int current) {
		// Nothing happens when pages is null, current is negative, or current already equals the
		// stored page index.
		if ((pageView.listener != null) && (pages != null) && (pageView.currentPageIndex != current) && (current >= 0)) {
			switch (pageView.bookForm.getLayoutType()) {
			case 2:
			case 3:
			case 9:
			case 11:
				//表示中ページのうち最小のインデックスに合わせる
				if (pages.length > 0) {
					int page = pages[0];
					for (int i : pages) {
						page = Math.min(page, i);
					}
					pageView.currentPageIndex = page;
					break;
				}
				//ページが無い場合は指定のページに合わせる
			default:
				pageView.currentPageIndex = current;
				break;
			}
			pageView.listener.onPageViewChangePage(pages, pageView.currentPageIndex);
		}
	}

	@Override
	public boolean onTouchDown(int index, float x, float y) {
		return !pageView.listener.onPageViewPinch(index, x, y);
	}

	@Override
	public boolean onTouchUp(int index, float x, float y) {
		return !pageView.listener.onPageViewTap(index, x, y);
	}

	@Override
	public boolean onTouchMove(int mode, int index, float x, float y) {
		return !pageView.listener.onPageViewDrag(mode, index, x, y);
	}

	@Override
	public boolean onFling(int mode, int index, float x, float y) {
		return !pageView.listener.onPageViewDrag(mode, index, x, y);
	}

	@Override
	public void onFinished() {
		pageView.maskLayer.stop();
	}

	@Override
	public void onUpdate() {
		pageView.listener.onPageViewRewindOver();
	}

	@Override
	public void onPause() {
		// Unequal counts mean layout has not caught up with the session, so the page is re-applied
		// only once the container is ready; with equal counts, forward-over is reported only for
		// zero pages.
		if (pageView.layoutController.getBookPageCount() != pageView.bookSession.getPageCount()) {
			pageView.viewContainer.addReadyListener(new ForwardOverCallback(this));
		} else {
			if (pageView.bookSession.getPageCount() == 0) {
				pageView.listener.onPageViewForwardOver();
			}
		}
	}

	@Override
	public void onResume() {
		if (pageView.layoutController.getBookPageCount() != pageView.bookSession.getPageCount()) {
			pageView.viewContainer.addReadyListener(new LoadingOverCallback(this));
		} else {
			pageView.listener.onPageViewLoadingOver();
		}
	}
	
}
