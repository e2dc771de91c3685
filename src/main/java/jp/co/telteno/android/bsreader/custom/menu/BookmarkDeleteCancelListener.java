/*
 * Closes the bookmark delete activity through its execFinish method whenever the dialog it is
 * attached to is cancelled, the same call the delete click listener makes on a button press.
 */
package jp.co.telteno.android.bsreader.custom.menu;

import android.content.DialogInterface;

/**
 * ブックマーク削除のキャンセルリスナ
 */
class BookmarkDeleteCancelListener implements DialogInterface.OnCancelListener {
    /** 親 */
    final CustomBookmarkDeleteActivity activity;

    /**
     * コンストラクタ.
     * @param activity 親
     */
    BookmarkDeleteCancelListener(CustomBookmarkDeleteActivity activity){
        this.activity = activity;
    }

    /* (非 Javadoc)
     * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
     */
    @Override
    public void onCancel(DialogInterface dialog) {

        // アクティビティの終了
        activity.execFinish();
    }
}
