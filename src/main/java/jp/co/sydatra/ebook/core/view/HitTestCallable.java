/*
 * Performs a hit test at point on page pageIndex through the renderer, and is run as a Callable so
 * the caller reads the PageHit from whatever executes it. The result is null when the view is
 * unusable or when the renderer throws; every exception is logged and swallowed, so callers must
 * treat null as no hit.
 */
package jp.co.sydatra.ebook.core.view;

import android.graphics.PointF;

import java.util.concurrent.Callable;

import jp.co.sydatra.ebook.core.renderer.Renderer.PageHit;
import jp.co.sydatra.ebook.core.renderer.Renderer.RendererException;
import jp.co.sydatra.ebook.core.util.DebugLog;

/**
 * 指定した座標のテキスト領域情報を別スレッドから取得するCallable。
 */
/* pp */ class HitTestCallable implements Callable<PageHit>
{
	final AsyncPageRenderer renderView;
	final int pageIndex;
	final PointF point;
	final boolean inclusive;

	/**
	 * コンストラクタ。
	 * @param renderView 親PageView。
	 * @param pageIndex ページインデックス。
	 * @param point テストポイント。
	 * @param inclusive 本文範囲判定のフラグ。
	 */
	/* pp */ HitTestCallable (AsyncPageRenderer renderView, int pageIndex, PointF point, boolean inclusive) {
		this.renderView = renderView;
		this.pageIndex = pageIndex;
		this.point = point;
		this.inclusive = inclusive;
	}

	@Override
	public PageHit call () {
		PageHit pageHit = null;
		if (!renderView.isUnusable()) {
			try {
				pageHit = renderView.renderer.hitTest(pageIndex, point, inclusive);
			} catch (RendererException e) {
				DebugLog.log(e);
			} catch (Exception e) {
				DebugLog.log(e);
			}
		}
		return pageHit;
	}
}
