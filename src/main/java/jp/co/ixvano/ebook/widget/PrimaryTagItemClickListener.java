/*
 * Sends a primary tab item click to the action bar's default listener with the view's Integer tag
 * as the id; nothing happens without such a tag or without that listener.
 */
package jp.co.ixvano.ebook.widget;

import android.view.View;

/**
 * アクションバーのプライマリタブアイテムクリックイベントを処理します。
 */
class PrimaryTagItemClickListener implements View.OnClickListener {
    final ActionBar actionBar;

    PrimaryTagItemClickListener(ActionBar bar) {
        actionBar = bar;
    }
    @Override
    public void onClick(View view) {
        // タグを見てdefaultClickListenerにButtonIdで飛べばOK
        Object tag = view.getTag();
        if (tag instanceof Integer
                && actionBar.defaultClickListener != null) {
            actionBar.defaultClickListener.onActionBarClick((Integer)tag);
        }
    }
}
