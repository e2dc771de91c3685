package jp.co.sydatra.ebook.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/**
 * ページビューの描画処理をそのまま行うオーバーレイView。
 */
/* pp */ class PageCacheOverlay extends View
{
	final RootFrameLayout layout;

	/**
	 * コンストラクタ。
	 * @param parentLayout 親レイヤ。
	 * @param context コンテキスト。
	 */
	/* pp */ PageCacheOverlay (RootFrameLayout parentLayout, Context context) {
		super(context);
		layout = parentLayout;
	}

	@Override
	protected void onDraw (Canvas canvas) {
		// Reads layout.pageView on every draw, so it always draws through the parent's current
		// page view.
		layout.pageView.drawPages(canvas);
	}
}
