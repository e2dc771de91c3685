/*
 * Applies a book form on a worker thread and hands the outcome to the main thread. With clear
 * false it only posts BookFormReadyNotifier. With clear true it stores the rect and a copy of the
 * form on the renderer view, lays the book out again through renderPage, and posts
 * BookFormResultNotifier with its return value. Nothing is posted once the view is unusable.
 */
package jp.co.sydatra.ebook.core.view;

import android.graphics.Rect;

import jp.co.sydatra.ebook.core.common.config.HBBookForm;

/**
 * 本フォームの適用を別スレッドで実行するRunnable。
 */
class BookFormApplyRunnable implements Runnable
{
	final AsyncPageRenderer renderView;
	final boolean clear;
	final long charIndex;
	final Rect rect;
	final HBBookForm bookForm;

	/**
	 * コンストラクタ。
	 * @param renderView 親ページビュー。
	 * @param clear フォーム設定を実行するのかのフラグ。
	 * @param charIndex レイアウト後に遷移する目標の文字インデックス。
	 * @param rect レイアウトに必要なページ矩形。
	 * @param bookForm 本フォーム設定。
	 */
	/* pp */ BookFormApplyRunnable (AsyncPageRenderer renderView, boolean clear, long charIndex, Rect rect, HBBookForm bookForm) {
		this.renderView = renderView;
		this.clear = clear;
		this.charIndex = charIndex;
		this.rect = rect;
		this.bookForm = bookForm;
	}

	@Override
	public void run () {
		if (!renderView.isUnusable()) {
			if (!clear) {
				// フォームを適用せず、文字インデックスに対応するページを通知
				renderView.skipMainLoop = true;
				renderView.mainHandler.post(new BookFormReadyNotifier(this));
			} else {
				renderView.lastBounds.set(rect);
				renderView.bookForm = new HBBookForm(bookForm);
				// 新しいフォームでレイアウトを実行
				final int ret = renderView.renderPage(renderView.lastBounds, charIndex, bookForm.getTextScale(), bookForm.getBinding(), AsyncPageRenderer.isSingleLayout(bookForm), AsyncPageRenderer.isFacingLayout(bookForm), bookForm.getMainFont(), bookForm.getBoldFont(), bookForm.getBlankLevel());
				// Read after renderPage so that BookFormResultNotifier sees the selected index of
				// the new layout.
				renderView.bookInfo = renderView.renderer.getBookInfo();
				renderView.skipMainLoop = true;
				renderView.mainHandler.post(new BookFormResultNotifier(this, ret));
			}
		}
	}
}
