/*
 * Receives display-update callbacks from the book engine and forwards the new position to the
 * surface view. It then reports a screen change and tracks the end of the book in static counters
 * on SharpXmdfMainFragment. UNREAD_FLG grows by one on every update. LAST_PAGE_FLG goes back to 0
 * while a backward page exists and otherwise counts up, and a second change report is sent once it
 * passes 1.
 */
package jp.co.welrirel.android.xmdf.app;

import jp.co.ixvano.ebook.util.Utils;
import jp.co.ixvano.ebook.viewer.SharpXmdfMainFragment;
import jp.co.welrirel.android.xmdf.PageController;
import jp.co.welrirel.android.xmdf.ScrollUpdateListener;

/**
 * 表示更新処理のコールバックを受け取るクラスです。
 */
class ScrollUpdateHandler implements ScrollUpdateListener {
    /** 画面クラスインスタンス上位 */
    final XmdfUIBase uiBase;

    /**
     * コンストラクタ
     * @param xmdfUIBase 画面クラスインスタンス
     */
    ScrollUpdateHandler(final XmdfUIBase xmdfUIBase) {
        uiBase = xmdfUIBase;
    };

    /**
     * 表示更新の通知を受けます。
     *
     */
    @Override
    public void updateScroll(final int page, final int top, final boolean pageTop,
            final boolean pageBottom, final boolean tap, final int comicTop,
            final int comicBottom) {
        if (uiBase.mBookView != null) {
            // Clamping to 1 means that at the end it reaches at most 2. For example, the first end
            // update goes 0 to 1 with no extra report, and each later one goes 1 to 2 and sends
            // the extra report.
            if(SharpXmdfMainFragment.LAST_PAGE_FLG > 1){
                SharpXmdfMainFragment.LAST_PAGE_FLG = 1;
            }
            Utils.logV(XmdfUIBase.TAG, "描画更新リスナー");
            // Binding is set before updateScroll so that the surface view applies it to this
            // position.
            uiBase.mXmdfSurfaceView.setContentBind(uiBase.getContentBind());
            uiBase.mXmdfSurfaceView.updateScroll(page, top, pageTop, pageBottom, tap, comicTop, comicBottom);
            // 画面変化時の処理始点
            uiBase.callCoreStateChangeListener();
            SharpXmdfMainFragment.UNREAD_FLG++;
            Utils.logV(XmdfUIBase.TAG,"UNREADCOUNT:" + Integer.toString(SharpXmdfMainFragment.UNREAD_FLG));
            if(uiBase.isOpenBook()){
                //前に戻る・次に進むの状態を取得する
                PageController page2 = uiBase.getPageController();
                // hasForwardPage is stored in mGoBack and hasBackwardPage in mGoNext.
                uiBase.mGoBack = page2.hasForwardPage();
                Utils.logV(XmdfUIBase.TAG,"前があるか:"+Boolean.toString(uiBase.mGoBack));
                uiBase.mGoNext= page2.hasBackwardPage();
                Utils.logV(XmdfUIBase.TAG,"後があるか:"+Boolean.toString(uiBase.mGoNext));
                if(uiBase.mGoBack){
                }
                if(uiBase.mGoNext){
                    SharpXmdfMainFragment.LAST_PAGE_FLG = 0;
                }else{
                    // 最終端のためカウントを進める
                    ++SharpXmdfMainFragment.LAST_PAGE_FLG;
                    Utils.logV(XmdfUIBase.TAG,"LAST_PAGE_FLG:" + SharpXmdfMainFragment.LAST_PAGE_FLG);
                }
                if(SharpXmdfMainFragment.LAST_PAGE_FLG > 1){
                    uiBase.callCoreStateChangeListener();
                }
            }
        }
    }
}
