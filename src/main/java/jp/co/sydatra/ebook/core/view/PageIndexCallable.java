/*
 * Maps charIndex to the page that holds it by calling pageAtCharIndex on the renderer. Every
 * exception is swallowed, and an unusable view skips the call, so both cases fall back to 0, which
 * cannot be told apart from a real first-page answer.
 */
package jp.co.sydatra.ebook.core.view;

import java.util.concurrent.Callable;

import jp.co.sydatra.ebook.core.renderer.Renderer.RendererException;

/**
 * 文字インデックスから対応するページインデックスを取得するCallable。例外発生などのエラーがあった場合は0（先頭ページ）が返される。
 */
/* pp */ class PageIndexCallable implements Callable<Integer>
{
	final AsyncPageRenderer renderView;
	final long charIndex;

	/**
	 * コンストラクタ。
	 * @param renderView 親PageView。
	 * @param charIndex 文字インデックス。
	 */
	/* pp */ PageIndexCallable (AsyncPageRenderer renderView, long charIndex) {
		this.renderView = renderView;
		this.charIndex = charIndex;
	}

	@Override
	public Integer call () {
		Integer pageIndex = 0;
		if (!renderView.isUnusable()) {
			try {
				pageIndex = renderView.renderer.pageAtCharIndex(charIndex);
			} catch (RendererException e) {} catch (Exception e) {}
		}
		return pageIndex;
	}
}
