/*
 * Refreshes the cached bookInfo from the renderer and returns it as BookSettings. An unusable view
 * or any exception, a null renderer included, yields null and leaves the previous bookInfo in
 * place.
 */
package jp.co.sydatra.ebook.core.view;

import java.util.concurrent.Callable;

import jp.co.sydatra.ebook.core.model.BookSettings;

/**
 * BookSettingsを別スレッドから読み込むCallable。例外が発生した場合はnullを返す。
 */
/* pp */ class RendererPageLoader implements Callable<BookSettings>
{
	final AsyncPageRenderer renderView;

	/**
	 * コンストラクタ。
	 * @param renderView 親ページビュー。
	 */
	/* pp */ RendererPageLoader (AsyncPageRenderer renderView) {
		this.renderView = renderView;
	}

	@Override
	public BookSettings call () {
		BookSettings s = null;
		if (!renderView.isUnusable()) {
			try {
				renderView.bookInfo = renderView.renderer.getBookInfo();
				s = renderView.bookInfo;
			} catch (Exception e) {}
		}
		return s;
	}
}
