/*
 * Carries the RenderState computed on the worker thread to the task's callback on the main thread
 * through onRenderResult; PageRenderTask posts it only when a listener exists, so the listener is
 * not checked again here.
 */
package jp.co.sydatra.ebook.core.view;

import jp.co.sydatra.ebook.core.view.AsyncPageRenderer.RenderCallback.RenderState;
import jp.co.sydatra.ebook.core.view.AsyncPageRenderer.RenderTask;

/**
 * タイル描画の結果をUIスレッドに通知するRunnable。
 */
/* pp */ class RenderResultNotifier implements Runnable
{
	final PageRenderTask task;
	final RenderTask request;
	final RenderState status;

	/**
	 * コンストラクタ。
	 * @param task 通知元のPageRenderTaskインスタンス。
	 * @param request 描画タスク。
	 * @param status 描画タスクの結果状態。
	 */
	/* pp */ RenderResultNotifier (PageRenderTask task, RenderTask request, RenderState status) {
		this.task = task;
		this.request = request;
		this.status = status;
	}

	@Override
	public void run () {
		task.listener.onRenderResult(request, status);
	}
}
