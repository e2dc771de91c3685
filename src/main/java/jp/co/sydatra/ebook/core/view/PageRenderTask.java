/*
 * Renders one tile of a page into a bitmap on a background thread and reports the outcome on the
 * main thread. doInBackground calls renderTile, which picks a RenderState, then posts
 * RenderResultNotifier; onCancelled posts RenderCancelNotifier instead. The task passes itself as
 * the RenderTask request, so the callback receives this same object in both cases.
 */
package jp.co.sydatra.ebook.core.view;

import android.graphics.Bitmap;
import android.graphics.RectF;

import jp.co.sydatra.ebook.core.renderer.Renderer.RendererException;
import jp.co.sydatra.ebook.core.util.DebugLog;
import jp.co.sydatra.ebook.core.view.AsyncPageRenderer.RenderCallback;
import jp.co.sydatra.ebook.core.view.AsyncPageRenderer.RenderCallback.RenderState;
import jp.co.sydatra.ebook.core.view.AsyncPageRenderer.RenderResult;

/**
 * ページをタイル単位で描画するためのタスク。
 */
/* pp */ class PageRenderTask extends AbstractRenderTask<RenderResult>
{
	final AsyncPageRenderer owner;
	final RenderCallback listener;

	/**
	 * コンストラクタ。
	 * @param owner 親PageView。
	 * @param params タイル描画に必要なパラメータ。
	 * @param listener 描画完了時に通知されるリスナ。
	 */
	/* pp */ PageRenderTask (AsyncPageRenderer owner, RenderResult params, RenderCallback listener) {
		super(params);
		this.owner = owner;
		this.listener = listener;
	}

	/**
	 * The do-while(false) lets each check break out with Failed. A renderer that is not ready
	 * gives NotReady, and a non-null renderInto result gives Rendered. A null result or any
	 * exception leaves s null, which then becomes Failed.
	 */
	private RenderState renderTile (Bitmap bmp, RectF rect, int pageIndex) {
		RenderState s = null;
		do {
			if (owner.errored) {
				s = RenderState.Failed;
				break;
			}
			if (pageIndex < 0 || pageIndex >= owner.getPageCount()) {
				s = RenderState.Failed;
				break;
			}
			try {
				if (!owner.renderer.isReadyToRender(pageIndex)) {
					s = RenderState.NotReady;
				} else if (owner.renderer.renderInto(bmp, rect, pageIndex) != null) {
					s = RenderState.Rendered;
				}
			} catch (RendererException e) {
				DebugLog.log(e, e.getMessage());
				DebugLog.log(e);
			} catch (Exception e) {
				DebugLog.log(e, e.getMessage());
				DebugLog.log(e);
			}
			if (s == null) s = RenderState.Failed;
		} while (false);
		return s;
	}

	@Override
	protected void onCancelled (RenderResult params) {
		if (listener != null) {
			owner.mainHandler.post(new RenderCancelNotifier(this, this));
		}
	}

	@Override
	protected void doInBackground (RenderResult params) {
		final RenderState status = renderTile(params.bitmap, params.rect, params.pageIndex);
		if (listener != null) {
			owner.mainHandler.post(new RenderResultNotifier(this, this, status));
		}
	}
}
