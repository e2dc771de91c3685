/*
 * Delivers the match index found by CharacterIndexRunnable to onSearchResultFound on the main
 * thread unchanged, including -1 when no search ran or the search failed.
 */
package jp.co.sydatra.ebook.core.view;

/**
 * 検索結果をメインスレッドでリスナのonSearchResultFoundに通知するRunnable。
 */
/* pp */ class CharacterIndexNotifier implements Runnable
{
	final CharacterIndexRunnable task;
	final long result;

	/**
	 * コンストラクタ。
	 * @param task 結果の元のCharacterIndexRunnableタスク。
	 * @param result 結果の文字インデックス。
	 */
	/* pp */ CharacterIndexNotifier (CharacterIndexRunnable task, long result) {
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
