/*
 * Passes the renderPage result from BookFormApplyRunnable to onPrepared on the main thread, with
 * the second argument true only when the refreshed bookInfo reports selected index 0; it does
 * nothing without a listener.
 */
package jp.co.sydatra.ebook.core.view;

/**
 * 本フォーム適用結果をonPreparedでリスナに通知するRunnable。
 */
class BookFormResultNotifier implements Runnable
{
	final BookFormApplyRunnable task;
	final int result;

	/**
	 * コンストラクタ。
	 * @param task 親BookFormApplyRunnableインスタンス。
	 * @param result フォームの適用結果。
	 */
	/* pp */ BookFormResultNotifier (BookFormApplyRunnable task, int result) {
		this.task = task;
		this.result = result;
	}

	@Override
	public void run () {
		if (task.renderView.listener != null) {
			boolean isLast = task.renderView.bookInfo.getSelectedIndex() == 0;
			task.renderView.listener.onPrepared(result, isLast);
		}
	}
}
