/*
 * Closes the bookmark delete activity through its execFinish method on any dialog button click;
 * the which argument is ignored, so every button of the dialog leads to the same exit.
 */
package jp.co.telteno.android.bsreader.custom.menu;

import android.content.DialogInterface;

/**
 * ブックマーク削除のクリックリスナ
 */
class BookmarkDeleteClickListener implements DialogInterface.OnClickListener {
    /** 親 */
    final CustomBookmarkDeleteActivity activity;

    /**
     * コンストラクタ.
     * @param activity 親
     */
    BookmarkDeleteClickListener(CustomBookmarkDeleteActivity activity){
        this.activity = activity;
    }

    /* (非 Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

        // アクティビティの終了
        activity.execFinish();
    }
}
