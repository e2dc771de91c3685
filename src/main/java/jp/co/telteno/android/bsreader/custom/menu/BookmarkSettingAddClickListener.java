/*
 * Adds a bookmark from the bookmark setting screen unless the limit is reached. It counts the used
 * entries in the activity's bookmarkList; at two or more it shows a dialog whose delete button
 * opens the delete screen via BookmarkMaxOverDialogListener, with no listener given for cancel.
 * Otherwise it calls registerBookmark, shows a completion toast and closes the screen.
 */
package jp.co.telteno.android.bsreader.custom.menu;

import android.view.View;
import android.widget.Toast;

import jp.co.telteno.android.bsreader.mode3.data.BSReaderBookmark;
import jp.co.telteno.android.bsreader.mode3.exception.BSException;
import jp.co.telteno.android.bsreader.mode3.util.DialogUtil;
import jp.co.ixvano.ebook.R;

/**
 * ブックマーク編集、追加ボタン押下時のリスナ
 */
class BookmarkSettingAddClickListener implements View.OnClickListener {
    /** 親 */
    final CustomBookmarkSettingActivity activity;
    /**
     * コンストラクタ
     * @param activity 親
     */
    BookmarkSettingAddClickListener(CustomBookmarkSettingActivity activity){
        this.activity = activity;
    }

    /* (非 Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {

        // A BSException from registerBookmark is shown as an error dialog, and the screen stays
        // open because finish is not reached.
        try {
            // 現在登録されているブックマークの総数を取得
            int list = 0;
            for(BSReaderBookmark bookmark : activity.bookmarkList){
                // A page number of -1 marks an empty slot, so only used slots are counted; for
                // example pages 5, -1 and 20 give a count of 2, which already reaches the limit.
                if(bookmark.getPageNo().intValue() != -1){
                    list++;
                }
            }

            // すでに最大数登録されている場合
            if(list >= 2){

                // マックス時のダイアログリスナ
                BookmarkMaxOverDialogListener listener = new BookmarkMaxOverDialogListener(this);

                // ダイアログの作成
                DialogUtil.createDialog(
                        activity,
                        activity.getString(R.string.bookmark_max_over),	            //メッセージ
                        activity.getResources().getString(R.string.dialog_button_delete),
                        activity.getResources().getString(R.string.dialog_button_cancel),
                        listener,
                        null);

            // 登録可能な場合
            }else{
                // ブックマークを追加
                activity.registerBookmark();

                // バーGUI側へ「ブックマーク追加完了」メッセージを通知
                Toast.makeText(activity, activity.getString(R.string.bookmark_insert_complete), Toast.LENGTH_SHORT).show();

                // ブックマーク画面を閉じる
                activity.finish();
            }
        } catch (BSException e1) {
            // エラーダイアログの表示
            DialogUtil.createErrorDialog(activity,e1);
        }
    }

}
