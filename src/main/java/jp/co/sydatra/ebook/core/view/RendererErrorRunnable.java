/*
 * Passes a given RendererException to the renderer view's listener through onRendererError,
 * reading the listener when it runs rather than when it was built; it does nothing when no
 * listener is set.
 */
package jp.co.sydatra.ebook.core.view;

import jp.co.sydatra.ebook.core.renderer.Renderer.RendererException;

/**
 * レンダラーのエラーをメインスレッドでリスナに通知するためのRunnable。
 */
class RendererErrorRunnable implements Runnable
{
	final AsyncPageRenderer renderView;
	final RendererException error;

	/**
	 * コンストラクタ。
	 * @param renderView 親PageViewインスタンス。
	 * @param error 通知するエラーのインスタンス。
	 */
	/* pp */ RendererErrorRunnable (AsyncPageRenderer renderView, RendererException error) {
		this.renderView = renderView;
		this.error = error;
	}

	@Override
	public void run () {
		if (renderView.listener != null) {
			renderView.listener.onRendererError(error);
		}
	}
}
