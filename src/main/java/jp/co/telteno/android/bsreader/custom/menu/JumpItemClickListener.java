/*
 * Moves to the page of a tapped jump entry on the jump screen, and leaves the screen open.
 */
package jp.co.telteno.android.bsreader.custom.menu;

import android.view.View;

import jp.co.telteno.android.bsreader.mode3.data.JumpItemTable;

/**
 * ジャンプ画面、ボタン押下時のリスナ
 */
class JumpItemClickListener implements View.OnClickListener {
    /** 親 */
    final CustomMoveActivity activity;
    /**
     * コンストラクタ
     * @param activity 親
     */
    JumpItemClickListener(CustomMoveActivity activity){
        this.activity = activity;
    }


    /* (非 Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {

        // The view id indexes jumpItemTableList, so each button's id must be its entry's position.
        JumpItemTable jumpItemTable = activity.jumpItemTableList.get(v.getId());
        // The entry's page number is one-based while changePage takes a zero-based index; for
        // example an entry for page 10 is passed as 9.
        activity.changePage(jumpItemTable.getPageNumber() - 1);// 読むべきページ
        //閉じない
    }

}
