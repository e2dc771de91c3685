/*
 * Handles bookshelf action bar menu ids by driving fragments and the launcher activity. A click
 * first needs a non-null context that is a FragmentActivity. It then looks up the main bookshelf
 * fragment by its tag and switches on the id. The cases open the browser, toggle list or grid
 * view, start a full update, show the delete dialog, move the launcher to the download-all list or
 * debug menu screen, or expand or collapse the download or delete list. Ids outside the handled
 * set fall through the switch and do nothing, and title clicks are ignored.
 */
package jp.co.ixvano.ebook.widget;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import jp.co.ixvano.ebook.EBookNormalLauncher;
import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.EbookLauncher;
import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.LauncherScreen;
import jp.co.ixvano.ebook.PreferenceStore;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.fragments.BookShelfMainFragment;
import jp.co.ixvano.ebook.fragments.BookShelfMainFragment.BookShelfMode;
import jp.co.ixvano.ebook.fragments.ContentsDetailFragment;
import jp.co.ixvano.ebook.fragments.DeleteListFragment;
import jp.co.ixvano.ebook.fragments.DownloadAllListFragment;
import jp.co.ixvano.ebook.fragments.UpdateDialog;
import jp.co.ixvano.ebook.fragments.common.CheckDialogFragment;

/**
 * 書棚画面時のアクションバーメニュー処理を実装します。
 */
class BookShelfActionListener implements ActionBarListener {
    /**
     * Supplies the context, the current mode read for id 10 and the menu items whose icons this
     * listener updates.
     */
    final ActionBar actionBar;

    BookShelfActionListener(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    @Override
    public void onTitleClick() {
    }

    @Override
    public void onActionBarClick(int resourcId) {
        // With no context there is no activity to act on, so the click is dropped.
        final Context context = actionBar.getContext();
        if (context == null) {
            return;
        }

        final Resources res = context.getResources();

        // Title id handed to the download-all list; it stays -1 whenever no single title applies,
        // as with id 8.
        long titleId = -1;

        // Every case sits inside this check, so even id 1 does nothing unless the context is a
        // FragmentActivity with a fragment manager.
        if (context instanceof FragmentActivity) {
            final FragmentManager fragmentManager =
                    ((FragmentActivity) context)
                    .getSupportFragmentManager();

            if (fragmentManager != null) {
                // May be null when no fragment is registered under this tag; ids 2, 4, 5, 8, 9 and
                // 11 then do nothing, while 1, 3 and 10 never use it.
                BookShelfMainFragment mainFragment = (BookShelfMainFragment)
                        fragmentManager.findFragmentByTag(
                                "main_bookshelf_fragment");
                switch (resourcId) {
                case 1:
                    // Opens the top URI from EbookUtil in a browser; needs no fragment.
                    EbookUtil.openBrowser(context, EbookUtil.getTopUri(context));
                    break;
                case 2:
                    // 表示切替
                    if (mainFragment == null) {
                        break;
                    }
                    // The icon is chosen from the mode before toggleMode runs: LIST sets menu_list
                    // as the view turns to thumbnails, GRID sets menu_thumbnail; in any other
                    // mode, such as DETAIL, the icon is left alone but the mode is still toggled.
                    if (mainFragment.getBookShelfMode() == BookShelfMode.LIST) {
                        // リスト表示→サムネイル表示に切り替わる
                        actionBar.updateMenuItem(
                                2,
                                res.getString(R.string.menu_change_mode),
                                R.drawable.menu_list);
                    } else if (mainFragment.getBookShelfMode() == BookShelfMode.GRID) {
                        // サムネイル表示→リスト表示に切り替わる
                        actionBar.updateMenuItem(
                                2,
                                res.getString(R.string.menu_change_mode),
                                R.drawable.menu_thumbnail);
                    }

                    // モードを反転させる
                    mainFragment.toggleMode();
                    break;
                case 3:
                    // 全更新
                    if (context instanceof EbookLauncher) {
                        ((EbookLauncher) context).setStartUpdate();
                        // Both launcher types run the same steps: mark the update started on the
                        // activity, add an UpdateDialog tagged update_bookshelf, then call
                        // startImeiVerification(1) on the application cache. A context that is
                        // neither launcher type does nothing here.
                        final UpdateDialog updateBookshelf = new UpdateDialog();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.add(updateBookshelf, "update_bookshelf");
                        // commitAllowingStateLoss lets the dialog be added even after the activity
                        // has saved its state, where commit would throw.
                        transaction.commitAllowingStateLoss();
                        final EbookApplication application = 
                                (EbookApplication) context.getApplicationContext();
                        application.getCache().startImeiVerification(1);
                    } else if (context instanceof EBookNormalLauncher) {
                            ((EBookNormalLauncher) context).setStartUpdate();
                            // Mirrors the EbookLauncher branch step for step, so a change to the
                            // update flow must be made in both places.
                            final UpdateDialog updateBookshelf = new UpdateDialog();
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            transaction.add(updateBookshelf, "update_bookshelf");
                            transaction.commitAllowingStateLoss();
                            final EbookApplication application =
                                    (EbookApplication) context
                                            .getApplicationContext();
                            application
                                    .getCache()
                                    .startImeiVerification(1);
                    }
                    break;
                case 4:
                case 5:
                    // 選択削除
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // Without the main fragment or its child fragment manager no dialog is shown.
                    if (mainFragment != null) {
                        final FragmentManager detailFragmentManager = mainFragment
                                .getChildFragmentManager();
                        if (detailFragmentManager != null) {
                            // The detail fragment is looked up in the main fragment's child
                            // manager, not in the activity's manager.
                            final ContentsDetailFragment detailFragment = (ContentsDetailFragment) detailFragmentManager
                                    .findFragmentByTag("detail_contents_fragment");
                            String parentFragmentTag = null;
                            String fragmentTag = "main_bookshelf_fragment";
                            // Picks the fragment the dialog result targets: normally
                            // main_bookshelf_fragment with no parent; only in DETAIL mode with a
                            // detail fragment present does it become detail_contents_fragment
                            // under parent main_bookshelf_fragment. In list mode, for example, the
                            // target is main_bookshelf_fragment and no parent key is written.
                            if (mainFragment.getBookShelfMode() == BookShelfMode.DETAIL
                                    && detailFragment != null) {
                                parentFragmentTag = "main_bookshelf_fragment";
                                fragmentTag = "detail_contents_fragment";
                            }

                            // ダイアログの生成
                            final CheckDialogFragment deleteDialog = new CheckDialogFragment();

                            // 表示中の削除ダイアログを取り除く
                            Fragment previous = fragmentManager
                                    .findFragmentByTag("delete_dialog");
                            // The removal is only queued on transaction and is applied by the
                            // commit after show, so an earlier delete_dialog is taken away once
                            // the new one is shown.
                            if (previous != null) {
                                transaction.remove(previous);
                            }
                            final Bundle deleteDialogParams = new Bundle();
                            deleteDialogParams.putInt(
                                    ExtraKeys.CUSTOM_DIALOG_TITLE,
                                    R.string.delete);
                            deleteDialogParams.putInt(
                                    ExtraKeys.CUSTOM_DIALOG_CONTENT,
                                    R.string.dialog_delete_select_info);
                            deleteDialogParams.putInt(
                                    ExtraKeys.CUSTOM_DIALOG_LEFT_BTN,
                                    R.string.cancel);
                            deleteDialogParams.putInt(
                                    ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN,
                                    R.string.dialog_delete_ok);
                            deleteDialogParams
                                    .putInt(ExtraKeys.CUSTOM_DIALOG_CHECKBOX_CONTENT,
                                            R.string.delete_screen_from_both);
                            // The checkbox starts from the stored delete_option preference and is
                            // unchecked when nothing was ever saved.
                            deleteDialogParams.putBoolean(
                                    ExtraKeys.CUSTOM_DIALOG_CHECKBOX_CHECKED,
                                    PreferenceStore.getBoolean(
                                            "delete_option", false));
                            deleteDialogParams.putInt(
                                    ExtraKeys.CUSTOM_DIALOG_REQUESTCODE,
                                    106);
                            deleteDialog.setArguments(deleteDialogParams);
                            // fragmentTag is assigned on both paths above, so this block always
                            // runs; only the parent key depends on the DETAIL check.
                            if (fragmentTag != null) {
                                if (parentFragmentTag != null) {
                                    deleteDialogParams
                                            .putString(ExtraKeys.CUSTOM_DIALOG_TARGET_PARENT_FRAGMENT,
                                                    parentFragmentTag);
                                }
                                deleteDialogParams
                                        .putString(ExtraKeys.CUSTOM_DIALOG_TARGET_FRAGMENT,
                                                fragmentTag);
                            }
                            // DialogFragment.show commits its own transaction; the transaction
                            // committed next carries only the removal of the previous dialog.
                            deleteDialog.show(fragmentManager, "delete_dialog");
                            transaction.commit();
                        }
                    }
                    break;
                case 8:
                case 9:
                    // 全巻一括DL
                    if (context instanceof EBookNormalLauncher) {
                        final EBookNormalLauncher launcher = (EBookNormalLauncher) context;

                        if (mainFragment != null) {
                            final FragmentManager fm = mainFragment
                                    .getChildFragmentManager();
                            if (fm != null) {
                                final ContentsDetailFragment detailFragment = (ContentsDetailFragment) fm
                                        .findFragmentByTag("detail_contents_fragment");
                                // Id 8 asks for every volume, so titleId stays -1; id 9 takes the
                                // title id of the open detail fragment. For example, id 9 with no
                                // detail fragment present still sends -1.
                                if (resourcId == 8) {
                                    // 全巻DLが選択された場合
                                    titleId = -1;
                                } else {
                                    // 個別の巻DLからの場合
                                    if (detailFragment != null) {
                                        titleId = detailFragment
                                                .getTitleInfo().titleId;
                                    }
                                }
                                final Bundle args = new Bundle();
                                args.putLong(ExtraKeys.SELECTED_TITLE_ID,
                                        titleId);
                                // The launcher moves to the download-all list screen with the
                                // chosen title id in the arguments under SELECTED_TITLE_ID.
                                launcher.changeState(
                                        LauncherScreen.DOWNLOAD_ALL_LIST, args);
                            }
                        }
                    } else if (context instanceof EbookLauncher) {
                        final EbookLauncher launcher = (EbookLauncher) context;

                        if (mainFragment != null) {
                            final FragmentManager fm = mainFragment
                                    .getChildFragmentManager();
                            if (fm != null) {
                                final ContentsDetailFragment detailFragment = (ContentsDetailFragment) fm
                                        .findFragmentByTag("detail_contents_fragment");
                                // Same rule as the EBookNormalLauncher branch, in a single
                                // condition: only an id other than 8 with a detail fragment
                                // present replaces -1.
                                if (resourcId != 8 && detailFragment != null) {
                                    // 個別の巻DLからの場合
                                    titleId = detailFragment
                                            .getTitleInfo().titleId;
                                }
                                final Bundle args = new Bundle();
                                args.putLong(ExtraKeys.SELECTED_TITLE_ID,
                                        titleId);
                                launcher.changeState(
                                        LauncherScreen.DOWNLOAD_ALL_LIST, args);
                            }
                        }
                    }
                    break;
                case 10:
                    // リストの全展開／全折りたたみの切替
                    DownloadAllListFragment downloadFragment;
                    DeleteListFragment deleteFragment;
                    // actionBar.mode picks the list: 6 for the fragment tagged download_all_list,
                    // 3 for the one tagged delete_list; any other mode ignores id 10.
                    switch (actionBar.mode) {
                    case 6:
                        downloadFragment = (DownloadAllListFragment) fragmentManager
                                .findFragmentByTag("download_all_list");
                        if (downloadFragment != null) {
                            // The new icon reflects the state before expColAll runs: an expanded
                            // list gets btn_open, a collapsed one btn_close.
                            if (downloadFragment.getIsExtended()) {
                                actionBar.updateMenuItem(
                                        10,
                                        null,
                                        R.drawable.btn_open);
                            } else {
                                actionBar.updateMenuItem(
                                        10,
                                        null,
                                        R.drawable.btn_close);
                            }
                            // Called with true whether or not the list is currently expanded.
                            downloadFragment.expColAll(true);
                        }
                        break;
                    case 3:
                        deleteFragment = (DeleteListFragment) fragmentManager
                                .findFragmentByTag("delete_list");
                        // Same icon choice and expColAll call as the download list, applied to the
                        // delete list.
                        if (deleteFragment != null) {
                            if (deleteFragment.getIsExtended()) {
                                actionBar.updateMenuItem(
                                        10,
                                        null,
                                        R.drawable.btn_open);
                            } else {
                                actionBar.updateMenuItem(
                                        10,
                                        null,
                                        R.drawable.btn_close);
                            }
                            deleteFragment.expColAll(true);
                        }
                        break;
                    default:
                        break;
                    }
                    break;
                case 11:
                    // デバッグメニュー
                    if (mainFragment != null) {
                        // Runs only when the main fragment exists and has a child fragment
                        // manager; the launcher then moves to the DEBUGMENU screen.
                        final EbookLauncher launcher = (EbookLauncher) context;

                        if (mainFragment.getChildFragmentManager() != null) {
                            launcher.changeState(LauncherScreen.DEBUGMENU);
                        }
                    }
                    break;
                }
            }
        }
    }
}
