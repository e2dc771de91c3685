/*
 * Tells the task's callback on the main thread that a tile render was cancelled, by calling
 * onRenderResult with state Canceled; PageRenderTask posts it only when its listener is non-null.
 */
package jp.co.sydatra.ebook.core.view;

import jp.co.sydatra.ebook.core.view.AsyncPageRenderer.RenderCallback.RenderState;
import jp.co.sydatra.ebook.core.view.AsyncPageRenderer.RenderTask;

/**
 * タイル描画のキャンセルをUIスレッドで通知するRunnable。
 */
/* pp */ class RenderCancelNotifier implements Runnable
{
	final PageRenderTask task;
	final RenderTask request;

	/**
	 * コンストラクタ。
	 * @param task 通知元のPageRenderTaskインスタンス。
	 * @param request 描画タスク。
	 */
	/* pp */ RenderCancelNotifier (PageRenderTask task, RenderTask request) {
		this.task = task;
		this.request = request;
	}

	@Override
	public void run () {
		task.listener.onRenderResult(request, RenderState.Canceled);
	}
}
