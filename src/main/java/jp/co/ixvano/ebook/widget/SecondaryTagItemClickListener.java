/*
 * Sends a secondary tab item click to the additional click listener with the view's Integer tag as
 * the id; an untagged view or a missing listener does nothing.
 */
package jp.co.ixvano.ebook.widget;

import android.view.View;

/**
 * アクションバーのセカンダリタブアイテムクリックイベントを処理します。
 */
class SecondaryTagItemClickListener implements View.OnClickListener {
    final ActionBar actionBar;

    SecondaryTagItemClickListener(ActionBar bar) {
        actionBar = bar;
    }
    @Override
    public void onClick(View view) {
        // タグを見てclickListenerにButtonIdで飛べばOK
        Object tag = view.getTag();
        if (tag instanceof Integer
                && actionBar.clickListener != null) {
            actionBar.clickListener.onActionBarClick((Integer)tag);
        }
    }
}
