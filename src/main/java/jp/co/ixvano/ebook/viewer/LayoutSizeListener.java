/*
 * Watches layout passes of the menu fragment's mLayout. When its measured size differs from the
 * size cached in mTempSize, it records the new size, re-pivots the seek bar, requests another
 * layout and unregisters the fragment's mLayoutListener.
 */
package jp.co.ixvano.ebook.viewer;

import android.view.ViewTreeObserver;

/**
 * ViewTreeObserverに登録するOnGlobalLayoutListener
 * 
 */
class LayoutSizeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * outerの参照
     */
    final ViewerMenuDefaultFragment fragment;
    
    /**
     * コンストラクタ
     * 
     * @param fragment outerのインスタンス
     */
    LayoutSizeListener(final ViewerMenuDefaultFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onGlobalLayout() {
        int width = this.fragment.mLayout.getMeasuredWidth();
        int height = this.fragment.mLayout.getMeasuredHeight();
        // An unchanged size leaves the listener registered, so checking continues on later passes
        // until a change is seen.
        if (this.fragment.mTempSize.x != width
            || this.fragment.mTempSize.y != height) {
            this.fragment.mTempSize.x = width;
            this.fragment.mTempSize.y = height;
            this.fragment.mSeekBar.updatePivot();
            this.fragment.mLayout.requestLayout();
            this.fragment.mLayout.getViewTreeObserver()
                .removeGlobalOnLayoutListener(this.fragment.mLayoutListener);
        }
    }
}
