/*
 * Dispatches taps on the viewer menu buttons by view id. Each branch records the chosen
 * ViewerMenuType in the fragment, then hands the work to one of three places: the hosting activity
 * through MenuCallback or MenuActionListener, the fragment's own bookmark and next-content
 * methods, or a dialog. After the switch, every click that did not return early is also reported
 * to the activity's onMenuPressed with its id. The bookmark branch toggles the bookmark on the
 * current page and caps the stored bookmarks at two.
 */
package jp.co.ixvano.ebook.viewer;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jp.co.ixvano.ebook.Bookmark;
import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.TitleInfo;
import jp.co.ixvano.ebook.fragments.common.CustomDialog;
import jp.co.ixvano.ebook.fragments.common.CustomInnerButtonDialog;

/**
 * メニューのクリックリスナー
 * 
 */
class MenuClickListener implements View.OnClickListener {
    /**
     * outerの参照
     */
    final ViewerMenuDefaultFragment fragment;
    
    /**
     * コンストラクタ
     * 
     * @param frag outerのインスタンス
     */
    MenuClickListener(final ViewerMenuDefaultFragment frag) {
        this.fragment = frag;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        FragmentActivity activity = this.fragment.getActivity();
        
        switch (id) {
        case R.id.menu_btn_move:
            // 移動ボタン
            this.fragment.mMenuType = ViewerMenuType.MOVE;
            // The instanceof check means a host without MenuCallback simply skips the state
            // change.
            if (activity instanceof ViewerMenuDefaultFragment.MenuCallback) {
                ((ViewerMenuDefaultFragment.MenuCallback) activity).changeViewerState("VIEWER_MOVE", null);
            }
        	break;
        case R.id.menu_btn_next:
            // 次へボタン
            this.fragment.mMenuType = ViewerMenuType.NEXT;
            if (activity instanceof ViewerCommonActivity) {
                ViewerCommonActivity vActivity = (ViewerCommonActivity) activity;
            	// Available next content is shown directly. Otherwise a dialog is chosen from the
            	// cached TitleInfo for mTitleId, and a missing TitleInfo shows nothing.
            	if (vActivity.isNextContentExist()) {
                    this.fragment.showNextContent();
            	} else {
                    TitleInfo titleInfo = ((EbookApplication) this.fragment.getActivity().getApplication()).getCache()
                        .findTitleById(this.fragment.mTitleId);
                    if (titleInfo != null) {
                        List nextContentList = titleInfo.getItems();
                        
                        // A sample that has at least one title item gets the dialog with an inner
                        // button. That dialog uses request code 118 and returns title_id and
                        // item_id to this fragment as its target.
                        if (this.fragment.mIsSample && nextContentList != null && nextContentList.size() > 0 ) {
                            //CustomInnerButtonDialog
                            CustomInnerButtonDialog customDialog = new CustomInnerButtonDialog();
                            Bundle args = new Bundle();
                            args.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, R.string.dialog_buy_already_done);
                            args.putInt(ExtraKeys.CUSTOM_DIALOG_INNER_BUTTON, R.string.dialog_goto_read);
                            args.putInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, R.string.ok);
                            args.putInt(ExtraKeys.CUSTOM_DIALOG_REQUESTCODE, 118);

                            Bundle extra = new Bundle();
                            extra.putLong("title_id", this.fragment.mTitleId);
                            // The fragment's mContentId is preferred; a null or empty id falls
                            // back to the activity's next content id.
                            if (this.fragment.mContentId != null && !"".equals(this.fragment.mContentId)) {
                                extra.putString("item_id", this.fragment.mContentId);
                            } else {
                                extra.putString("item_id", vActivity.getNextContentId());
                            }
                            args.putBundle(ExtraKeys.CUSTOM_DIALOG_EXTRA, extra);
                            
                            customDialog.setTargetFragment(this.fragment, 118);
                            customDialog.setArguments(args);
                            customDialog.show(this.fragment.mFragmentManager, "confirm_dialog");
                            
                        } else {
                            // Non-sample content, or an empty item list, gets a plain notice with
                            // only an OK button.
                            CustomDialog customDialog = new CustomDialog();
                            Bundle args = new Bundle();
                            args.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, R.string.dialog_next_no_next_content);
                            args.putInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, R.string.ok);
                            customDialog.setArguments(args);
                            customDialog.show(this.fragment.mFragmentManager, "confirm_dialog");
                        }
                    }
            	}
            }
            break;
        case R.id.menu_btn_setting:
            // 設定ボタン
            this.fragment.mMenuType = ViewerMenuType.SETTING;
            if (activity instanceof ViewerMenuDefaultFragment.MenuCallback) {
                ViewerMenuDefaultFragment.MenuCallback callback = (ViewerMenuDefaultFragment.MenuCallback) activity;
                Bundle data = new Bundle();
                // The bundle carries SETTING_FROM 2 together with the activity's content type and
                // format into the VIEWER_SETTING state.
                data.putInt(ExtraKeys.SETTING_FROM, 2);
                data.putLong(ExtraKeys.BOOK_TYPE, callback.getContentType());
                data.putInt(ExtraKeys.CONTENT_FORMAT, callback.getContentFormat());
                callback.changeViewerState("VIEWER_SETTING", data);
            }
        	break;
        case R.id.menu_btn_help:
            // ヘルプボタン
            this.fragment.mMenuType = ViewerMenuType.HELP;
            if (activity instanceof ViewerMenuDefaultFragment.MenuCallback) {
                ((ViewerMenuDefaultFragment.MenuCallback) activity).changeViewerState("VIEWER_HELP", null);
            }
        	break;
        case R.id.menu_bookmark:
            // しおりボタン
            this.fragment.mMenuType = ViewerMenuType.BOOKMARK;
            
            // シークバーの最大値がページ数と合わない場合やサンプルの場合はボタン表示の更新のみ
            if (this.fragment.mSeekBar.getMax() != this.fragment.mMaxPage - 1 || this.fragment.mIsSample) {
                this.fragment.updateBookmarkButtonForCurrentPage();
                break;
            }
            if (this.fragment.mBookmark == null) {
                break;
            }
            ArrayList<Bookmark> data = this.fragment.mActivity.getBookmarkData();
            // containPage returns an index above -1 when a bookmark exists for mCurPage, and that
            // index is passed to removeBookmark, which makes the button a toggle.
            int remainder = this.fragment.mActivity.containPage(this.fragment.mCurPage);
            if (remainder > -1) {
                // 現在のページに登録されている場合、削除処理
            	this.fragment.removeBookmark(remainder);
            } else {
                // With two bookmarks already stored and none on this page, a dialog offering to
                // delete one appears instead of a third being added.
                if (data.size() == 2) {
                    // しおりが2件登録されている場合
                	FragmentManager fragment = this.fragment.getChildFragmentManager();
                    // Returning here also skips the onMenuPressed report at the end.
                    if (fragment == null) {
                        return;
                    }
                    // メッセージのダイアログを表示
                    CustomDialog customDialog = new CustomDialog();
                    Bundle args = new Bundle();
                    args.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, R.string.bookmark);
                    args.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, R.string.dialog_bookmark_max_content);
                    args.putInt(ExtraKeys.CUSTOM_DIALOG_LEFT_BTN, R.string.cancel);
                    args.putInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, R.string.dialog_bookmark_delete);
                    // The arguments carry request code 116 and this fragment's tag, while the
                    // target fragment is set with code 102. The dialog is shown through the child
                    // fragment manager.
                    args.putInt(ExtraKeys.CUSTOM_DIALOG_REQUESTCODE, 116);
                    args.putString(ExtraKeys.CUSTOM_DIALOG_TARGET_FRAGMENT, this.fragment.getTag());
                    customDialog.setArguments(args);
                    customDialog.setTargetFragment(this.fragment, 102);
                    customDialog.setOnCancelListener(this.fragment,
                        "frag_viewer_menu_buttons");
                    customDialog.show(fragment, "frag_viewer_bookmark_list");
                    break;
                } else if (remainder == -1){
                    // 現在のページに未登録
                	this.fragment.addBookmark();
                }
            }
        	break;
        case R.id.menu_undo:
            // アンドゥボタン
            ViewerMenuDefaultFragment.MenuActionListener action = (ViewerMenuDefaultFragment.MenuActionListener) activity;
            action.onUndo(this.fragment.mCurPage);
            // After undoing, the toggle is unchecked and stays enabled only if the activity
            // reports a further undo for the current page.
            this.fragment.mUndo.setChecked(false);
            this.fragment.mUndo.setEnabled(action.onUndoEnable(this.fragment.mCurPage));
            break;
        default:
            break;
        }
        
        // Runs for every id, unknown ones included, after the branch's own work.
        if (activity instanceof ViewerMenuDefaultFragment.MenuActionListener) {
            ((ViewerMenuDefaultFragment.MenuActionListener) activity).onMenuPressed(id);
        }
    }
}
