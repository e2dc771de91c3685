/*
 * Passes a RendererException caught by RendererInitTask to onRendererError on the main thread. The
 * parent task is kept only to reach its renderer view's current listener, and the call is skipped
 * when there is none.
 */
package jp.co.sydatra.ebook.core.view;

import jp.co.sydatra.ebook.core.renderer.Renderer.RendererException;

/**
 * レンダラーのエラーをメインスレッドでリスナに通知するためのRunnable。
 */
class RendererErrorNotifier implements Runnable
{
	final RendererInitTask parentTask;
	final RendererException error;

	/**
	 * コンストラクタ。
	 * @param task 親RendererInitTaskインスタンス。
	 * @param e 通知するエラーのインスタンス。
	 */
	/* pp */ RendererErrorNotifier (RendererInitTask task, RendererException e) {
		error = e;
		parentTask = task;
	}

	@Override
	public void run () {
		if (parentTask.renderView.listener != null) {
			parentTask.renderView.listener.onRendererError(error);
		}
	}
}
