/*
 * Turns a fling reported by the ScrollLayout into one page step on the book view, with the slide
 * animation chosen by fling direction and content binding. The fling is dropped in any of these
 * cases: there is no book view, the owner's mIsEnableFling is false, the view status is 6, a comic
 * flow is shown, or isTop is set. When mIsEnableFling is false, this handler sets it back to true,
 * so exactly one fling is swallowed.
 */
package jp.co.welrirel.android.xmdf.app;

import jp.co.welrirel.android.xmdf.app.view.ScrollLayout;

/**
 * OnFlingListener実装クラスです。
 */
class FlingHandler implements ScrollLayout.OnFlingListener {
    /**
     * 画面制御インスタンス上位クラス
     */
    final XmdfUIBase uiBase;

    /**
     * コンストラクタ
     * @param owner 画面制御インスタンス
     */
    FlingHandler(final XmdfUIBase owner) {
        uiBase = owner;
    }

    /* (非 Javadoc)
     * @see jp.co.welrirel.android.xmdf.app.view.ScrollLayout.OnFlingListener#onFling(boolean, boolean, boolean, byte, byte)
     */
    @Override
    public void onFling(final boolean isTop, final boolean isBottom,
            final boolean isBind, final byte flingX, final byte flingY) {
        if (uiBase.mBookView == null) {
            return;
        }
        // GestureHandler.onScroll clears this flag after turning a comic page, so the fling at the
        // end of that same drag does not turn a second page.
        if (!uiBase.mIsEnableFling) {
            uiBase.mIsEnableFling = true;
            return;
        }
        if ((uiBase.getBookViewStatus() == 6)
                || uiBase.isDisplayFlowComic()) {
            return;
        }
        if (isTop) {
            return;
        } else if (isBottom && isBind || !isBind) {
            // With binding on, flingX 2 presses up and 3 presses down; with binding off the two
            // are swapped. Any other flingX presses no key but still resets the animation below.
            if (uiBase.getContentBind()) {
                switch (flingX) {
                case 2:
                    // 動画設定
                    uiBase.mXmdfSurfaceView.setAnimation((byte) 0);
                    uiBase.mBookView.getKeyController().pressUpKey(false, true,16);
                    break;
                case 3:
                    // 動画設定
                    uiBase.mXmdfSurfaceView.setAnimation((byte) 1);
                    uiBase.setUpdateUnreadBookmark(true);
                    uiBase.mBookView.getKeyController().pressDownKey(false, true,16);
                    break;
                }
            } else {
                switch (flingX) {
                case 2:
                    // 動画設定
                    uiBase.mXmdfSurfaceView.setAnimation((byte) 0);
                    uiBase.setUpdateUnreadBookmark(true);
                    uiBase.mBookView.getKeyController().pressDownKey(false, true,16);
                    break;
                case 3:
                    // 動画設定
                    uiBase.mXmdfSurfaceView.setAnimation((byte) 1);
                    uiBase.mBookView.getKeyController().pressUpKey(false, true,16);
                    break;
                }
            }
            // 動画設定
            uiBase.mXmdfSurfaceView.setAnimation((byte) 4);
        }
    }
}
