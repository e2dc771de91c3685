/*
 * Turns a popup list row click into a menu selection: the ActionMenuItem in the row view's tag
 * supplies the id sent to the dialog's item listener.
 */
package jp.co.ixvano.ebook.widget;

import android.view.View;
import android.widget.AdapterView;

/**
 * ポップアップメニュー項目選択イベントを処理します。
 *
 */
class PopupItemClickListener implements AdapterView.OnItemClickListener {
    final PopupMenuDialog popupMenu;

    PopupItemClickListener(PopupMenuDialog menu) {
        popupMenu = menu;
    }

    @Override
    public void onItemClick(AdapterView adapter, View view, int position, long index) {
        if (popupMenu.itemListener != null) {
            Object itemTag = view.getTag();
            if (itemTag instanceof ActionMenuItem) {
                ActionMenuItem menuItem = (ActionMenuItem) itemTag;
                // メニュー項目にリスナを設定した呼び出し元に通知
                popupMenu.itemListener.onSelected(menuItem.id);
            }
        }
        // The dialog closes on every click, even when no listener is set or the tag is not an
        // ActionMenuItem.
        popupMenu.dismiss(); // Dialogを閉じる
    }
}
