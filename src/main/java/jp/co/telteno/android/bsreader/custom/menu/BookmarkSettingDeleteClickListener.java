/*
 * Opens the bookmark delete screen when the setting screen's delete button is pressed, starting
 * CustomBookmarkDeleteActivity for a result from the setting activity.
 */
package jp.co.telteno.android.bsreader.custom.menu;

import android.content.Intent;
import android.view.View;

/**
 * ブックマーク編集、削除ボタン押下時のリスナ
 */
class BookmarkSettingDeleteClickListener implements View.OnClickListener {
    /** 親 */
    final CustomBookmarkSettingActivity activity;
    /**
     * コンストラクタ
     * @param activity 親
     */
    BookmarkSettingDeleteClickListener(CustomBookmarkSettingActivity activity){
        this.activity = activity;
    }
    /* (非 Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        //ブックマーク削除ボタン押下に伴い，ブックマーク削除画面を表示する
        Intent intent = new Intent(activity.getApplicationContext(), CustomBookmarkDeleteActivity.class);
        // Request code 0 matches the one BookmarkMaxOverDialogListener uses, so both ways into the
        // delete screen return with the same code.
        activity.startActivityForResult(intent, 0);
    }

}
