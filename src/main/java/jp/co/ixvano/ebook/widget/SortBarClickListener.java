/*
 * Handles clicks on the sort bar's controls, reading and changing state fields of the parent
 * SortBar. A click is dropped when the hosting context reports a pending back press. Otherwise the
 * view id chooses the action: open the sort dialog, toggle the recommendation area, or toggle the
 * new-items-only flag. The last two also write their new value to PreferenceStore so it is kept.
 */
package jp.co.ixvano.ebook.widget;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import jp.co.ixvano.ebook.BookshelfItemAdapter;
import jp.co.ixvano.ebook.EBookNormalLauncher;
import jp.co.ixvano.ebook.EbookLauncher;
import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.PreferenceStore;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.fragments.SortDialog;

/**
 * ソートバークリック時のイベントリスナクラス
 */
class SortBarClickListener implements android.view.View.OnClickListener {
    /** 親ソートバー */
    final SortBar bar;

    SortBarClickListener(final SortBar parent) {
        this.bar = parent;
    }

    @Override
    public void onClick(final View v) {
        boolean isBusy = false;

        // ビジー状態であれば何もしない
        if (this.bar.context != null) {
            // The class is compared with equals rather than instanceof, so only these exact
            // launcher classes are asked; a subclass or any other context counts as not busy.
            if (this.bar.context.getClass().equals(
                    jp.co.ixvano.ebook.EBookNormalLauncher.class)) {
                EBookNormalLauncher ebookLain = (EBookNormalLauncher) this.bar.context;
                isBusy = ebookLain.isBackPressedPending();
            }
            else if (this.bar.context.getClass().equals(
                    jp.co.ixvano.ebook.EbookLauncher.class)) {
                EbookLauncher ebookLain = (EbookLauncher) this.bar.context;
                isBusy = ebookLain.isBackPressedPending();
            }
        }

        // ビジー状態の場合は処理を行わない
        if (isBusy) return;

        switch (v.getId()) {
        case R.id.dropdown_sort:
            // ソートダイアログを表示する
            EbookLauncher ebookLain = (EbookLauncher) this.bar.context;
            // The dialog opens only when a fragment manager exists and no back press is pending,
            // and that state is checked again here on the launcher.
            FragmentManager supportFragMgr = ebookLain.getSupportFragmentManager();

            if (supportFragMgr != null && !ebookLain.isBackPressedPending()) {
                // ダイアログ起動制御フラグをONにする
                ebookLain.scheduleBackPressedReset();

                // The dialog gets request code 108, the tag of its target fragment and the bar's
                // current sort order.
                SortDialog sortDialog = new SortDialog();
                Bundle arg = new Bundle();
                arg.putInt(ExtraKeys.SORT_DIALOG_REQUESTCODE, 108);
                arg.putString(ExtraKeys.SORT_DIALOG_TARGET_FRAGMENT, "main_bookshelf_fragment");
                arg.putInt(ExtraKeys.SORT_TYPE, this.bar.sortOrder);
                sortDialog.setArguments(arg);
                sortDialog.show(supportFragMgr, "sort_dialog");
            }
            break;

        case R.id.btn_hide_recommend:
            if (this.bar.recommendContainer != null) {
                // The grid is looked up from the root view on every click; if it isn't a
                // BookShelfGridView, the column count is left alone.
                View gridView = this.bar.getRootView().findViewById(R.id.bookshelf_grid);

                // The flag is flipped first, and its new value then drives visibility, the button
                // image, the column count and the stored setting. For example, going from false to
                // true hides the container, sets coverflow_on and, on a tablet in free mode, takes
                // the column count from bookshelf_column_no_recommend_count.
                this.bar.recommendHidden = !this.bar.recommendHidden;
                if (this.bar.recommendHidden) {
                    this.bar.recommendContainer.setVisibility(View.GONE);
                    v.setBackgroundResource(R.drawable.coverflow_on);
                    // The column count changes only on a tablet in free mode; in every other case
                    // only the visibility and the image change.
                    if (this.bar.isTablet && this.bar.isFreeMode) {
                        // タブレットかつ無料本棚モードであればグリッドの列数を変更する
                        if (gridView instanceof BookShelfGridView) {
                            int colums = this.bar.getResources().getInteger(
                                    R.integer.bookshelf_column_no_recommend_count);
                            ((BookShelfGridView) gridView).setNumColumns(colums);
                        }
                    }
                }
                else {
                    this.bar.recommendContainer.setVisibility(View.VISIBLE);
                    v.setBackgroundResource(R.drawable.coverflow_off);
                    if (this.bar.isTablet && this.bar.isFreeMode) {
                        // タブレットかつ無料本棚モードであればグリッドの列数を変更する
                        if (gridView instanceof BookShelfGridView) {
                            int colums = this.bar.getResources().getInteger(
                                    R.integer.bookshelf_column_count);
                            ((BookShelfGridView) gridView).setNumColumns(colums);
                        }
                    }
                }

                // おすすめ本表示／非表示設定値をSharedPreferenceに永続化する
                // スマートフォンの無料本棚モードの場合は折りたたみ状態を一時的なものとして扱う
                if (!this.bar.isTablet && this.bar.isFreeMode) {
                    // On a phone in free mode the value goes to the temporary key. Every other
                    // case, including a tablet in free mode, writes RECOMMEND_HIDDEN.
                    PreferenceStore.putBoolean(ExtraKeys.RECOMMEND_HIDDEN_TEMP,
                            this.bar.recommendHidden);
                }
                else {
                    PreferenceStore.putBoolean(ExtraKeys.RECOMMEND_HIDDEN,
                            this.bar.recommendHidden);
                }
            }
            break;

        case R.id.new_item_container:
            // "新着フォルダのみ"フラグを設定・解除する
            if (this.bar.adapter != null && this.bar.adapter instanceof BookshelfItemAdapter) {
                // The toggle and the save both run only when the bar's adapter is a
                // BookshelfItemAdapter; with a null or other adapter, the click changes nothing.
                BookshelfItemAdapter bookAdapter = (BookshelfItemAdapter) this.bar.adapter;
                // Deselecting reports adapter position 0 as removed, while selecting reports it as
                // changed. Nothing in the adapter's data is changed here.
                if (this.bar.newItemSelected) {
                    v.setSelected(false);
                    this.bar.newItemSelected = false;
                    bookAdapter.notifyItemRemoved(0);
                }
                else {
                    v.setSelected(true);
                    this.bar.newItemSelected = true;
                    bookAdapter.notifyItemChanged(0);
                }

                // "新着フォルダのみ"フラグをSharedPreferenceに永続化する
                PreferenceStore.putBoolean(ExtraKeys.NEW_ITEM_ONLY, this.bar.newItemSelected);
            }
            break;

        // Clicks from any other view id are ignored.
        default:
            break;
        }
    }
}
