/*
 * Carries a refresh of the bookmark list onto the UI thread. BookmarkTask posts it through
 * runOnUiThread after a receive, and run casts the held fragment to ViewerMenuBookmarkFragment to
 * call refreshList.
 */
package jp.co.ixvano.ebook.fragments;

import android.support.v4.app.Fragment;

import jp.co.ixvano.ebook.viewer.ViewerMenuBookmarkFragment;

/**
 * UIスレッドへの切り替えを行うための参照型
 */
class BookmarkRefreshRunnable implements Runnable {
	/** タスク定義への参照 */
	final BookmarkTask task;

	/** フラグメントへの参照 */
	final Fragment fragment;

	/**
	 * コンストラクタ
	 * @param task タスク定義
	 * @param fragment フラグメント
	 */
	BookmarkRefreshRunnable(BookmarkTask task, Fragment fragment) {
		this.task = task;
		this.fragment = fragment;
	}

	/**
	 * ブックマークフラグメントの表示データを更新する
	 */
	@Override
	public void run() {
		((ViewerMenuBookmarkFragment)fragment).refreshList();
	}
}
