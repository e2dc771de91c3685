/*
 * Looks up the previous search match from pageIndex on a worker thread and posts the outcome to
 * the main thread through CharacterIndexNotifier. The lookup only runs after rendering has started
 * and once bookId is set, which TextSearchRunnable does after a successful search; otherwise -1 is
 * posted.
 */
package jp.co.sydatra.ebook.core.view;

import jp.co.sydatra.ebook.core.renderer.Renderer.RendererException;
import jp.co.sydatra.ebook.core.util.DebugLog;

/**
 * 保持している検索文字列でレンダラーの検索処理を別スレッドから実行するRunnable。
 */
/* pp */ class CharacterIndexRunnable implements Runnable
{
	final AsyncPageRenderer renderView;
	final int pageIndex;

	/**
	 * コンストラクタ。
	 * @param renderView 親ページビュー。
	 * @param pageIndex ページインデックス。
	 */
	/* pp */ CharacterIndexRunnable (AsyncPageRenderer renderView, int pageIndex) {
		this.renderView = renderView;
		this.pageIndex = pageIndex;
	}

	@Override
	public void run () {
		if (!renderView.isUnusable()) {
			long ret = -1;
			if (renderView.renderingStarted && renderView.bookId != null) {
				try {
					ret = renderView.renderer.previousMatch(renderView.bookId, pageIndex);
				} catch (RendererException e) {
					if (DebugLog.isEnabled()) {
						DebugLog.log(e);
					}
				}
			}
			renderView.mainHandler.post(new CharacterIndexNotifier(this, ret));
		}
	}
}
