/*
 * Handles the jump screen's unread bookmark button. It changes to the unread bookmark's page only
 * when that page is set and below PageManager's maximum page number, then closes the jump screen
 * either way, so an unset bookmark just closes it. The page number goes to changePage unchanged,
 * without the minus one the jump entry listener applies.
 */
package jp.co.telteno.android.bsreader.custom.menu;

import android.view.View;

import jp.co.telteno.android.bsreader.mode3.common.PageManager;

/**
 * ジャンプ画面、未読ブックマークボタン押下時のリスナ
 */
class MoveNotReadBookmarkClickListener implements View.OnClickListener {
    /** 親 */
    final CustomMoveActivity activity;
    /**
     * コンストラクタ
     * @param activity 親
     */
    MoveNotReadBookmarkClickListener(CustomMoveActivity activity){
        this.activity = activity;
    }


    /* (非 Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {

        // 未読ブックマークが設定されている場合
        if((activity.notReadBookmark.getPageNo() != null) &&
                (activity.notReadBookmark.getPageNo() < PageManager.getInstance().getMaxPageNo())){
            // 「未読ブックマーク」はそのまま読むべきページ

            activity.changePage(activity.notReadBookmark.getPageNo());
        }
        // 閉じる
        activity.finish();
    }

}
