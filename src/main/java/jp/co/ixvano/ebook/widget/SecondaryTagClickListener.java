/*
 * Sends a secondary tab click to the action bar's additional click listener, using the view's
 * Integer tag as the id; nothing happens without such a tag or without that listener.
 */
package jp.co.ixvano.ebook.widget;

import android.view.View;

/**
 * アクションバーのセカンダリタブクリックイベントを処理します。
 */
class SecondaryTagClickListener implements View.OnClickListener {
    final ActionBar actionBar;

    SecondaryTagClickListener(ActionBar bar) {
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
