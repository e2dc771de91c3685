/*
 * Releases the renderer on a worker thread, then drops the view's references to the renderer and
 * the main handler. When errored is set it does neither, and a RendererException from release is
 * logged before the references are cleared.
 */
package jp.co.sydatra.ebook.core.view;

import jp.co.sydatra.ebook.core.renderer.Renderer.RendererException;
import jp.co.sydatra.ebook.core.util.DebugLog;

/**
 * レンダラーの解放を別スレッドで処理するためのRunnable。
 */
/* pp */ class RendererReleaseRunnable implements Runnable
{
	final AsyncPageRenderer renderView;

	/**
	 * コンストラクタ。
	 * @param renderView 親ページビュー。
	 */
	/* pp */ RendererReleaseRunnable (AsyncPageRenderer renderView) {
		this.renderView = renderView;
	}

	@Override
	public void run () {
		if (!renderView.errored) {
			try {
				renderView.renderer.release();
			} catch (RendererException e) {
				DebugLog.log(e);
			}
			renderView.renderer = null;
			renderView.mainHandler = null;
		}
	}
}
