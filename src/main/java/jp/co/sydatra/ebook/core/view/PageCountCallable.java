package jp.co.sydatra.ebook.core.view;

import java.util.concurrent.Callable;

/**
 * レンダラーから総ページ数を取得するCallable。使用不可の場合や例外発生時は-1を返す。
 */
/* pp */ class PageCountCallable implements Callable<Integer>
{
	final private AsyncPageRenderer renderView;

	/**
	 * コンストラクタ。
	 * @param renderView 親PageView。
	 */
	/* pp */ PageCountCallable (AsyncPageRenderer renderView) {
		this.renderView = renderView;
	}

	@Override
	public Integer call () {
		// -1 when unusable or when pageCount throws, so a negative count means unknown.
		Integer pageCount = -1;
		if (!renderView.isUnusable()) {
			try {
				pageCount = renderView.renderer.pageCount();
			} catch (Exception e) {}
		}
		return pageCount;
	}
}
