/*
 * Extends ScrollView to report scroll states (idle, touch scroll, fling) to a single
 * OnScrollListener. Each computeScroll pass in which postInvalidate was not called is treated as
 * the end of motion and reported as SCROLL_STATE_IDLE. fling() raises a flag that stops position
 * changes from being reported as touch scrolls until that idle point.
 */
package jp.co.welrirel.android.xmdf.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * スクロール状態の変化を取得可能なScrollView(縦ｽｸﾛｰﾙ用)
 */
public class VerticalScroll extends ScrollView {
    /**
     * Scroll用Listner
     */
    private OnScrollListener mScrollListener = null;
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
    public VerticalScroll(Context context) {
        super(context);
    }

    /**
     * コンストラクタ
     * @param context
     * @param attrs
     */
    public VerticalScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * OnScrollListenerの設定を行います。
     * このListenerは、スクロールの状態が変化した場合に通知されます。
     * @param listener OnScrollListener、解除する場合はnullを渡してください。
     */
    public void setOnScrollListener(OnScrollListener listener) {
        mScrollListener = listener;
    }

    /**
     * 表示位置が変化した際に呼び出されます。
     */
    @Override
    public void computeScroll() {
        // The flag is cleared before super runs, so it records only a postInvalidate made inside
        // this pass. Because each idle pass reports again, the listener can get SCROLL_STATE_IDLE
        // more than once in a row.
        doPostInvalidate = false;
        super.computeScroll();
        if (!doPostInvalidate) {
            // scroll終了
            doFling = false;
            if (mScrollListener != null) {
                mScrollListener.onScrollStateChanged(this, OnScrollListener.SCROLL_STATE_IDLE);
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
     * 垂直方向に滑らかな移動を開始します。
     * マイナス値で上に移動、プラス値で下に移動します。
     */
    @Override
    public void fling(int velocityY) {
        // FLING is reported before the motion starts. doFling then hides onScrollChanged reports
        // until computeScroll clears it.
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(this, OnScrollListener.SCROLL_STATE_FLING);
        }
        doFling = true;
        super.fling(velocityY);
    }

    /**
     * スクロール位置が変化した際に呼び出されます。
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // フリング中以外はタッチスクロール
        if (!doFling && mScrollListener != null) {
            // Outside a fling, any position change is reported as a touch scroll, including
            // changes made by scrollTo and smoothScrollBy.
            mScrollListener.onScrollStateChanged(this, OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * スクロールの状態の変化を取得するためのListener
     */
    public interface OnScrollListener {
        /**
         * スクロール状態が変化した時に呼び出されます。
         * @param view 変化が起きたView
         * @param scrollState 状態
         */
        public void onScrollStateChanged(View view, int scrollState);

        /**
         * スクロール状態（静止）
         */
        public final static int SCROLL_STATE_IDLE = 0;
        /**
         * スクロール状態（スクロール）
         */
        public final static int SCROLL_STATE_TOUCH_SCROLL = 1;

        /**
         * スクロール状態（フリック）
         */
        public final static int SCROLL_STATE_FLING = 2;

    }
}
