package jp.co.sydatra.ebook.core.view;

import android.graphics.Canvas;
import android.view.View;

/**
 * Lets callers lock, draw and post a canvas without knowing the concrete view type. A non-null
 * canvas from lockCanvas must always go back through unlockCanvasAndPost.
 */
public interface CanvasView {

	/**
	 * ベースViewを取得します。
	 * @return ベースViewを返します。
	 */
	public abstract View getView();

	/**
	 * 描画サーフェスのイベントリスナを設定します。
	 * @param view 設定すべきリスナを指定します。
	 */
	public abstract void setListener(SurfaceListener view);

	/**
	 * 描画対象のサーフェスが有効かを取得します。
	 * @return サーフェスが有効かを取得します。
	 */
	public abstract boolean isSurfaceValid();

	/**
	 * 描画サーフェスをロックし、イベント中にオフスクリーンのキャンバスとして利用する際の描画キャンバスを取得します。
	 * @return ロック可能な場合、描画キャンバスを返します。
	 * @see android.view.SurfaceHolder#lockCanvas()
	 */
	public abstract Canvas lockCanvas();

	/**
	 * 描画サーフェスをアンロックし、描画して送信します。
	 * @param surface 描画したキャンバスを指定します。
	 * @see android.view.SurfaceHolder#unlockCanvasAndPost(Canvas)
	 */
	public abstract void unlockCanvasAndPost(Canvas surface);

}
