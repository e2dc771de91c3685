/*
 * Reports on the main thread that RendererFactory returned null, by building a RendererException
 * of type CONSTRUCTOR_ERROR and passing it to onRendererError; RendererInitTask posts it after
 * setting errored, and it does nothing without a listener.
 */
package jp.co.sydatra.ebook.core.view;

import jp.co.sydatra.ebook.core.renderer.Renderer.RendererException;
import jp.co.sydatra.ebook.core.renderer.Renderer.RendererException.ErrorType;

/**
 * レンダラーの生成失敗をメインスレッドでリスナに通知するためのRunnable。
 */
class NullRendererNotifier implements Runnable
{
	final RendererInitTask parentTask;

	/**
	 * コンストラクタ。
	 * @param task 親RendererInitTaskインスタンス。
	 */
	/* pp */ NullRendererNotifier (RendererInitTask task) {
		parentTask = task;
	}

	@Override
	public void run () {
		if (parentTask.renderView.listener != null) {
			final ErrorType type = ErrorType.CONSTRUCTOR_ERROR;
			parentTask.renderView.listener.onRendererError(new RendererException(type, "RendererFactory returns null"));
		}
	}
}
