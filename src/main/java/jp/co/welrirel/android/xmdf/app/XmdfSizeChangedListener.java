/*
 * Reacts to size changes of the scroll surface by asking the owner's surface view to update its
 * scroll, but only when a book is open and both views exist.
 */
package jp.co.welrirel.android.xmdf.app;

import jp.co.welrirel.android.xmdf.app.view.ScrollSurface;

/**
 * スクロールサーフェス サイズ更新通知リスナ
 * 
 */
class XmdfSizeChangedListener implements ScrollSurface.OnSizeChangedListener {

    final XmdfUIBase owner;
    
    XmdfSizeChangedListener(XmdfUIBase owner) {
        this.owner = owner;
    }
    
    /**
     * Viewのサイズが決定/変更された時に呼ばれる
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        try {
            if (owner.mBookView != null && owner.mXmdfSurfaceView != null && owner.isOpenBook()) {
                owner.mXmdfSurfaceView.updateScroll();
            }
        } catch (Exception ex) {
            // Exceptions go to the owner's exception listener instead of leaving the size
            // callback.
            XmdfUIBase.onXmdfException(ex, owner.mOnXmdfExceptionListener);
        }
    }
    
}
