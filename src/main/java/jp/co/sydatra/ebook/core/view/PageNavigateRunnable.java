/*
 * Calls applyColorFilter on the renderer for pageIndex and skips the call once the view is
 * unusable; nothing is posted back, so the caller gets no notice when it finishes.
 */
package jp.co.sydatra.ebook.core.view;

/**
 * 指定したページへのページ遷移を実行するRunnable実装クラス。
 */
/* pp */ class PageNavigateRunnable implements Runnable
{
	final AsyncPageRenderer renderView;
	final int pageIndex;

	/**
	 * コンストラクタ。遷移先としてのページ及び、親PageViewを指定します。
	 * @param renderView 親PageView。
	 * @param pageIndex 遷移先のページインデックス。
	 */
	/* pp */ PageNavigateRunnable (AsyncPageRenderer renderView, int pageIndex) {
		this.renderView = renderView;
		this.pageIndex = pageIndex;
	}

	@Override
	public void run () {
		if (!renderView.isUnusable()) {
			renderView.renderer.applyColorFilter(pageIndex);
		}
	}
}
