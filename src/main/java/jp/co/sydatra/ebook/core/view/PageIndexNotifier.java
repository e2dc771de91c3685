/*
 * Delivers the match index found by PageIndexRunnable to onSearchResultFound on the main thread
 * unchanged, with -1 when the search did not run or failed.
 */
package jp.co.sydatra.ebook.core.view;

/**
 * 検索結果をメインスレッドでリスナのonSearchResultFoundに通知するRunnable。
 */
/* pp */ class PageIndexNotifier implements Runnable
{
	final PageIndexRunnable task;
	final long result;

	/**
	 * コンストラクタ。
	 * @param task 結果の元のPageIndexRunnableタスク。
	 * @param result 結果の文字インデックス。
	 */
	/* pp */ PageIndexNotifier (PageIndexRunnable task, long result) {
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
