/*
 * Creates the renderer on a worker thread through RendererFactory and wires it to the renderer
 * view. On success it gives the renderer the view's listener and caches bookInfo. A null renderer
 * or a RendererException sets errored and posts a notifier to the main thread, so later tasks see
 * the failure.
 */
package jp.co.sydatra.ebook.core.view;

import jp.co.sydatra.ebook.core.common.reader.HBReader;
import jp.co.sydatra.ebook.core.renderer.Renderer.RendererException;
import jp.co.sydatra.ebook.core.renderer.RendererFactory;
import jp.co.sydatra.ebook.core.util.DebugLog;

/**
 * レンダラーの初期化を別スレッドから行うためのタスク。タスク内でのRendererExceptionの捕捉をもってエラー判定とする。
 */
/* pp */ class RendererInitTask implements Runnable
{
	final AsyncPageRenderer renderView;
	final HBReader reader;

	/**
	 * コンストラクタ。
	 * @param renderView 親ページビュー。
	 * @param reader レンダラーに渡すリーダー。
	 */
	/* pp */ RendererInitTask (AsyncPageRenderer renderView, HBReader reader) {
		this.renderView = renderView;
		this.reader = reader;
	}

	@Override
	public void run () {
		if (!renderView.isUnusable()) {
			try {
				// バックグラウンドでレンダラーをインスタンス化
				renderView.renderer = RendererFactory.create(reader);
				if (renderView.renderer == null) {
					// errored is set before the post, so tile render tasks that check it fail at
					// once.
					renderView.errored = true;
					renderView.mainHandler.post(new NullRendererNotifier(this));
					return;
				}
				renderView.renderer.setRenderListener(renderView.listener);
				renderView.bookInfo = renderView.renderer.getBookInfo();
			} catch (RendererException e) {
				DebugLog.log(e);
				renderView.errored = true;
				renderView.mainHandler.post(new RendererErrorNotifier(this, e));
			}
		}
	}
}
