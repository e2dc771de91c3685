/*
 * Records each delete-screen checkbox toggle in the owning activity's checkedIndex array, using
 * the box's view id as the index, so ids must run from 0 to the array length minus one. It then
 * rescans the bookmark list area so the delete button is enabled only while at least one box is
 * checked.
 */
package jp.co.telteno.android.bsreader.custom.menu;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import jp.co.ixvano.ebook.R;

/**
 * ブックマーク削除のチェックボックスのリスナ
 */
class BookmarkCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    /** 親 */
    final CustomBookmarkDeleteActivity activity;

    /**
     * コンストラクタ.
     * @param activity 親
     */
    BookmarkCheckChangeListener(CustomBookmarkDeleteActivity activity){
        this.activity = activity;
    }

    /* (非 Javadoc)
     * @see android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(android.widget.CompoundButton, boolean)
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // チェックした状況を保持
        activity.checkedIndex[buttonView.getId()] = isChecked;

        // 削除ボタンの取得
        Button deleteButton = (Button)activity.bookmarkDeleteView.findViewById(R.id.delete_button);
        // チェックボックス配列の範囲でループ
        deleteButton.setEnabled(false);
        // The button is disabled first and re-enabled only if the scan below finds a checked box,
        // so unchecking the last one leaves it disabled.
        LinearLayout bookmarkAllArea = (LinearLayout)activity.bookmarkDeleteView.findViewById(R.id.bookmark_list_area);
        for(int i=0;i<bookmarkAllArea.getChildCount();i++){
            // Every child of the list area is cast to CheckBox, so that layout must hold nothing
            // else.
            CheckBox isCheckBox = (CheckBox) bookmarkAllArea.getChildAt(i);
            // ブックマークが選択されている場合
            if (isCheckBox.isChecked()) {
                // ボタンを押下可能にする
                deleteButton.setEnabled(true);
                // One checked box is enough to enable the button, so the scan stops at the first
                // one.
                break;
            }
        }
    }
}
