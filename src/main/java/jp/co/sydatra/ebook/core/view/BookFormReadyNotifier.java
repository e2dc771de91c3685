/*
 * Runs on the main thread when no layout was done: it reports the page holding the task's
 * charIndex through onPrepared with the flag true, and on a RendererException it only logs, so the
 * listener hears nothing.
 */
package jp.co.sydatra.ebook.core.view;

import jp.co.sydatra.ebook.core.renderer.Renderer.RendererException;
import jp.co.sydatra.ebook.core.util.DebugLog;

/**
 * フォームを適用しなかった場合に、文字インデックスに対応するページをonPreparedで通知するRunnable。
 */
class BookFormReadyNotifier implements Runnable
{
	final BookFormApplyRunnable task;

	/**
	 * コンストラクタ。
	 * @param task 親BookFormApplyRunnableインスタンス。
	 */
	/* pp */ BookFormReadyNotifier (BookFormApplyRunnable task) {
		this.task = task;
	}

	@Override
	public void run () {
		try {
			if (task.renderView.listener != null) {
				task.renderView.listener.onPrepared(task.renderView.renderer.pageAtCharIndex(task.charIndex), true);
			}
		} catch (RendererException e) {
			DebugLog.log(e);
		}
	}
}
