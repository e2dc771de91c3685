/*
 * Drives page jumps from the jump screen's seek bar. Each progress change only updates the label
 * to the zero-based progress plus one, for example progress 0 shows 1. The page change happens
 * once, in onStopTrackingTouch when the thumb is released, and onStartTrackingTouch does nothing.
 */
package jp.co.telteno.android.bsreader.custom.menu;

import android.widget.SeekBar;

import jp.co.telteno.android.bsreader.mode3.common.PageManager;

/**
 * ジャンプ画面、ページジャンプシークバー用のリスナ
 */
class MoveSeekBarChangeListener implements android.widget.SeekBar.OnSeekBarChangeListener {
    /** 親 */
    final CustomMoveActivity activity;
    /**
     * コンストラクタ.
     * @param activity 親
     */
    MoveSeekBarChangeListener(CustomMoveActivity activity){
        this.activity = activity;
    }


    /* (非 Javadoc)
     * @see android.widget.SeekBar.OnSeekBarChangeListener#onStopTrackingTouch(android.widget.SeekBar)
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekProgress) {
        // ジャンプ処理
        int progress = seekProgress.getProgress();
        // Positions are used as page indexes directly unless the manager's maximum page number
        // differs from the current page's total; in that case setShowBlankDirection receives the
        // raw position before getPageNo converts it.
        if(PageManager.getInstance().getMaxPageNo() !=
                PageManager.getInstance().getCurrent().getTotalPageMax()) {
            // set shift
            PageManager.getInstance().setShowBlankDirection(progress);
            // calc
            progress = PageManager.getInstance().getPageNo(progress);
        }
        // The converted or raw position is handed to the activity, which performs the move without
        // closing the jump screen here.
        activity.changePage(progress);
    }

    /* (非 Javadoc)
     * @see android.widget.SeekBar.OnSeekBarChangeListener#onStartTrackingTouch(android.widget.SeekBar)
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /* (非 Javadoc)
     * @see android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged(android.widget.SeekBar, int, boolean)
     */
    @Override
    public void onProgressChanged(SeekBar seekProgress, int progress,
                                  boolean fromUser) {

        //シークバーのツマミの横に現在のページ数を表示
        activity.currentProgress.setText(String.valueOf(progress+1));
    }
}
