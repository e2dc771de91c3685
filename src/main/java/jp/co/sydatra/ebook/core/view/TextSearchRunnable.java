/*
 * Runs a text search on a worker thread and posts the match index to the main thread through
 * TextSearchResultNotifier. A null or empty text, rendering not yet started, or a
 * RendererException leaves -1. A non-negative result stores text in bookId, which
 * CharacterIndexRunnable and PageIndexRunnable pass to previousMatch and nextMatch.
 */
package jp.co.sydatra.ebook.core.view;

import jp.co.sydatra.ebook.core.renderer.Renderer.RendererException;
import jp.co.sydatra.ebook.core.util.DebugLog;

/**
 * 文字列の検索を別スレッドから処理するRunnable。
 */
/* pp */ class TextSearchRunnable implements Runnable
{
	final AsyncPageRenderer renderView;
	final String text;
	final int flags;

	/**
	 * コンストラクタ。
	 * @param renderView 親ページビュー。
	 * @param text 検索する文字列。
	 * @param flags 検出パターンを指定するフラグ。
	 */
	/* pp */ TextSearchRunnable (AsyncPageRenderer renderView, String text, int flags) {
		this.renderView = renderView;
		this.text = text;
		this.flags = flags;
	}

	@Override
	public void run () {
		if (!renderView.isUnusable()) {
			long ret = -1;
			if (renderView.renderingStarted && text != null && text.length() != 0) {
				try {
					ret = renderView.renderer.searchText(text, flags);
					if (ret >= 0) renderView.bookId = text;
				} catch (RendererException e) {
					if (DebugLog.isEnabled()) {
						DebugLog.log(e);
					}
				}
			}
			renderView.mainHandler.post(new TextSearchResultNotifier(this, ret));
		}
	}
}
