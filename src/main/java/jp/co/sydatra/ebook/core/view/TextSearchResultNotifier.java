/*
 * Delivers the match index from TextSearchRunnable to onSearchResultFound on the main thread
 * unchanged, including -1 when no search ran or it failed; it does nothing without a listener.
 */
package jp.co.sydatra.ebook.core.view;

/**
 * 検索結果をメインスレッドでリスナのonSearchResultFoundに通知するRunnable。
 */
/* pp */ class TextSearchResultNotifier implements Runnable
{
	final TextSearchRunnable task;
	final long result;

	/**
	 * コンストラクタ。
	 * @param task 結果の元のTextSearchRunnableタスク。
	 * @param result 結果の文字インデックス。
	 */
	/* pp */ TextSearchResultNotifier (TextSearchRunnable task, long result) {
		this.task = task;
		this.result = result;
	}

	@Override
	public void run () {
		if (task.renderView.listener != null) {
			task.renderView.listener.onSearchResultFound(result);
		}
	}
}
