/*
 * Single callback giving the page, top position, edge flags, tap, and comic top and bottom.
 */
package jp.co.welrirel.android.xmdf;

/**
 * 表示更新 (スクロール位置) の通知を受け取るリスナー
 */
public interface ScrollUpdateListener {

	void updateScroll(int page, int top, boolean pageTop, boolean pageBottom, boolean tap,
			int comicTop, int comicBottom);
}
