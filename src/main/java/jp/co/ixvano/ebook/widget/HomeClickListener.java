/*
 * Opens the bookshelf menu through the action bar when the home icon is clicked.
 */
package jp.co.ixvano.ebook.widget;

import android.view.View;

/**
 * アクションバーのホームアイコンクリックイベントを処理します。
 */
class HomeClickListener implements View.OnClickListener {
    final ActionBar actionBar;

    HomeClickListener(ActionBar bar) {
        actionBar = bar;
    }

    @Override
    public void onClick(View view) {
        actionBar.showMenuOnBookshelf();
    }
}
