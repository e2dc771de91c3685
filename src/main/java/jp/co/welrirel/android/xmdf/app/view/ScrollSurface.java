/*
 * View that paints one bitmap at its top-left corner and passes size changes to a listener. The
 * bitmap belongs to the caller: draw stores it and requests a redraw, and releaseAll only drops
 * the reference. onDraw skips a null or recycled bitmap, so a bitmap recycled before the next draw
 * leaves the view blank.
 */
package jp.co.welrirel.android.xmdf.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 表面イメージ(現在のページ)を表示するView
 */
public class ScrollSurface extends View {

    /**
     * 表示中のイメージ
     */
    private Bitmap mBitmap = null;

    /**
     * サイズ変化のリスナー
     */
    private OnSizeChangedListener mOnSizeChangedListener = null;

    /**
     * コンストラクタ
     * @param context Context
     */
    public ScrollSurface(Context context) {
        super(context);
        // the page takes the keys (ScrollLayout.setOnKeyListener puts the key listener here)
        setFocusable(true);
    }

    /**
     * 表示するイメージを設定して再描画します。
     * @param bitmap 表示するイメージ、nullの場合は何も表示しない
     */
    public void draw(Bitmap bitmap) {
        mBitmap = bitmap;
        // invalidate only schedules the redraw and must be called on the UI thread; from other
        // threads postInvalidate is needed.
        invalidate();
    }

    /**
     * 表示中のイメージを取得します。
     * @return 表示中のイメージ
     */
    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * イメージを手放します。(Bitmapの解放は持ち主が行う)
     */
    public void releaseAll() {
        // No invalidate follows, so the old image stays on screen until something else triggers a
        // redraw.
        mBitmap = null;
    }

    /**
     * OnSizeChangedListenerの設定を行います。
     * @param listener OnSizeChangedListener, 解除を行う場合はnullを入れてください。
     */
    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        mOnSizeChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The listener gets both the new and the old size; on the first call after layout the old
        // width and height are 0.
        if (mOnSizeChangedListener != null) {
            mOnSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    /**
     * Viewのサイズが変化した時に呼び出されるリスナー
     */
    public interface OnSizeChangedListener {
        /**
         * Viewのサイズが決定/変更された時に呼ばれる
         */
        public void onSizeChanged(int w, int h, int oldw, int oldh);
    }
}
