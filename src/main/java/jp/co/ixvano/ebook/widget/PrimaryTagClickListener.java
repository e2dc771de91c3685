/*
 * Sends a primary tab click to the action bar's default listener, using the Integer tag of the
 * clicked view as the item id; an untagged view or a missing listener does nothing.
 */
package jp.co.ixvano.ebook.widget;

import android.view.View;

/**
 * アクションバーのプライマリタブクリックイベントを処理します。
 */
class PrimaryTagClickListener implements View.OnClickListener {
    final ActionBar actionBar;

    PrimaryTagClickListener(ActionBar bar) {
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
