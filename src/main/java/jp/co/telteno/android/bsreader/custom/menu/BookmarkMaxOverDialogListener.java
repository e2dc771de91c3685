/*
 * Handles the button of the bookmark-limit dialog that BookmarkSettingAddClickListener shows. It
 * opens the bookmark delete screen, reaching the setting activity through that add listener's
 * activity field.
 */
package jp.co.telteno.android.bsreader.custom.menu;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * ブックマーク上限値オーバー時のサブ画面表示リスナ
 */
class BookmarkMaxOverDialogListener implements DialogInterface.OnClickListener {
    /** 親 */
    final BookmarkSettingAddClickListener parent;
    /**
     * コンストラクタ.
     * @param parent 親
     */
    BookmarkMaxOverDialogListener(BookmarkSettingAddClickListener parent){
        this.parent = parent;
    }
    /* (非 Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

        //ブックマーク削除ボタン押下に伴い，ブックマーク削除画面を表示する
        Intent intent = new Intent(parent.activity.getApplicationContext(), CustomBookmarkDeleteActivity.class);
        // The delete screen is started for a result with request code 0, the same call the setting
        // screen's delete button makes.
        parent.activity.startActivityForResult(intent, 0);
    }
}
