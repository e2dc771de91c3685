/*
 * Passes action bar title clicks to the additional click listener only; the default listener never
 * receives them.
 */
package jp.co.ixvano.ebook.widget;

import android.view.View;

/**
 * アクションバーのタイトル領域クリックイベントを処理します。
 */
class TitleClickListener implements View.OnClickListener {
    final ActionBar actionBar;

    TitleClickListener(ActionBar bar) {
        actionBar = bar;
    }

    @Override
    public void onClick(View view) {
        // 追加処理されている場合は追加処理のリスナで処理する
        if (actionBar.clickListener != null) {
            actionBar.clickListener.onTitleClick();
        }
    }
}
