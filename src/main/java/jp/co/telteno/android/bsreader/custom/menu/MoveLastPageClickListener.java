/*
 * Handles the jump screen's last-page button: it moves the seek bar thumb to its maximum and shows
 * that position plus one in the label, for example maximum 99 as 100. It then changes to the page
 * for that position.
 */
package jp.co.telteno.android.bsreader.custom.menu;

import android.view.View;

import jp.co.telteno.android.bsreader.mode3.common.PageManager;

/**
 * ジャンプ画面、最後へボタンリスナ
 */
class MoveLastPageClickListener implements View.OnClickListener {
    /** 親 */
    final CustomMoveActivity activity;
    /**
     * コンストラクタ.
     * @param activity 親
     */
    MoveLastPageClickListener(CustomMoveActivity activity){
        this.activity = activity;
    }


    /* (非 Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        //シークバーのツマミ横のページ数を最後の数に更新
        activity.currentProgress.setText(String.valueOf(activity.moveSeekBar.getMax()+1));

        //シークバーのツマミを最後に移動
        activity.moveSeekBar.setProgress(activity.moveSeekBar.getMax());
        // The seek bar maximum is the last zero-based position, which is why the label above adds
        // one.
        int progress = activity.moveSeekBar.getMax();
        // As with the other jump controls, a differing maximum page number and current page total
        // route the position through setShowBlankDirection and then getPageNo before use.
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
