/*
 * Clears the renderer's search text on a worker thread, then posts RendererRefreshNotifier to the
 * main thread. A RendererException is only logged, so the refresh is posted anyway, but nothing
 * runs once the view is unusable.
 */
package jp.co.sydatra.ebook.core.view;

import jp.co.sydatra.ebook.core.renderer.Renderer.RendererException;
import jp.co.sydatra.ebook.core.util.DebugLog;

/**
 * レンダラーのclose処理を別スレッドで実行し、その後メインスレッドに通知するRunnable。
 */
/* pp */ class RendererCloseRunnable implements Runnable
{
	final AsyncPageRenderer renderView;

	/**
	 * コンストラクタ。
	 * @param pageView 親PageViewインスタンス。
	 */
	/* pp */ RendererCloseRunnable (AsyncPageRenderer pageView) {
		renderView = pageView;
	}

	@Override
	public void run () {
		if (!renderView.isUnusable()) {
			try {
				renderView.renderer.clearSearchText();
			} catch (RendererException e) {
				DebugLog.log(e);
			}
			renderView.mainHandler.post(new RendererRefreshNotifier(this));
		}
	}
}
