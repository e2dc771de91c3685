/*
 * Handles the jump screen's first-page button: it sets the page label to 1, moves the seek bar
 * thumb to position 0 and changes to the page for that position.
 */
package jp.co.telteno.android.bsreader.custom.menu;

import android.view.View;

import jp.co.telteno.android.bsreader.mode3.common.PageManager;

/**
 * ジャンプ画面、先頭ボタン押下時のリスナ
 */
class MoveFirstPageClickListener implements View.OnClickListener {
    /** 親 */
    final CustomMoveActivity activity;
    /**
     * コンストラクタ
     * @param activity 親
     */
    MoveFirstPageClickListener(CustomMoveActivity activity){
        this.activity = activity;
    }


    /* (非 Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        //シークバーのツマミ横のページ数を1に更新
        activity.currentProgress.setText("1");

        //シークバーのツマミを先頭に移動
        activity.moveSeekBar.setProgress(0);
        // ジャンプ処理
        int progress = 0;
        // When the manager's maximum page number differs from the current page's total, position 0
        // first sets the blank direction and is then converted by getPageNo; otherwise 0 is passed
        // on as the page index.
        if(PageManager.getInstance().getMaxPageNo() !=
                PageManager.getInstance().getCurrent().getTotalPageMax()) {
            // set shift
            PageManager.getInstance().setShowBlankDirection(progress);
            // calc
            progress = PageManager.getInstance().getPageNo(progress);
        }
        activity.changePage(progress);
    }

}
