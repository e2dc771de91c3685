/*
 * Horizontal scroll view that reports touch-scroll, fling and idle states to a
 * VerticalScroll.OnScrollListener. computeScroll treats a pass in which the superclass did not
 * call postInvalidate as the end of scrolling. doFling keeps fling movement from being reported as
 * touch scrolling.
 */
package jp.co.welrirel.android.xmdf.app.view;

import android.content.Context;
import android.widget.HorizontalScrollView;

/**
 * スクロール状態の変化を取得可能なHorizontalScrollView(横ｽｸﾛｰﾙ用)
 */
public class HorizonScroll extends HorizontalScrollView {
    /**
     * Scroll用Listner
     */
    private VerticalScroll.OnScrollListener mScrollListener = null;
    /**
     * postInvalidateが呼ばれた場合はtrue
     */
    private boolean doPostInvalidate = false;
    /**
     * フリング中の場合はtrue
     */
    private boolean doFling = false;

    /**
     * コンストラクタ
     * @param context
     */
    public HorizonScroll(Context context) {
        super(context);
    }

    /**
     * OnScrollListenerの設定を行います。
     * @param listener OnScrollListener、解除する場合はnullを渡してください。
     */
    public void setOnScrollListener(VerticalScroll.OnScrollListener listener) {
        mScrollListener = listener;
    }

    /**
     * 表示位置が変化した際に呼び出されます。
     */
    @Override
    public void computeScroll() {
        // Cleared before the superclass step, so only a postInvalidate made during this pass marks
        // the scroll as still running.
        doPostInvalidate = false;
        super.computeScroll();
        if (!doPostInvalidate) {
            // scroll終了
            doFling = false;
            // This branch can also run on draws outside any scroll, so the listener may see IDLE
            // several times in a row.
            if (mScrollListener != null) {
                mScrollListener.onScrollStateChanged(this, VerticalScroll.OnScrollListener.SCROLL_STATE_IDLE);
            }
        }
    }

    /**
     * Viewを更新します。
     */
    @Override
    public void postInvalidate() {
        doPostInvalidate = true;
        super.postInvalidate();
    }

    /**
     * 水平方向に滑らかな移動を開始します。
     */
    @Override
    public void fling(int velocityX) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(this, VerticalScroll.OnScrollListener.SCROLL_STATE_FLING);
        }
        // Set before super.fling starts the movement, so the position changes the fling causes
        // skip the TOUCH_SCROLL report.
        doFling = true;
        super.fling(velocityX);
    }

    /**
     * スクロール位置が変化した際に呼び出されます。
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // フリング中以外はタッチスクロール
        if (!doFling && mScrollListener != null) {
            mScrollListener.onScrollStateChanged(this, VerticalScroll.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
