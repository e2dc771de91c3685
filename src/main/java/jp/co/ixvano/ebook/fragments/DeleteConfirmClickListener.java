/*
 * Opens the delete confirmation CustomDialog when clicked. It builds a fragment transaction that
 * first drops any dialog already shown under the tag delete_confirm_dialog, then shows a new one
 * under the same tag with its title, message and button labels passed as arguments.
 */
package jp.co.ixvano.ebook.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.fragments.common.CustomDialog;

class DeleteConfirmClickListener implements View.OnClickListener {
	final DeleteListFragment fragment;
	
	DeleteConfirmClickListener(DeleteListFragment f) {
		fragment = f;
	}
	
	@Override
	public void onClick(View v) {
		FragmentManager fm = fragment.getFragmentManager();
        // With no FragmentManager, for example once the fragment is detached, the click does
        // nothing.
        if(fm != null) {
            FragmentTransaction ft = fm.beginTransaction();

            // 既にダイアログが表示されていたら削除
            Fragment prev = fm.findFragmentByTag("delete_confirm_dialog");
            // Removal and the new show share one transaction, so a repeated tap swaps the dialog
            // instead of stacking a second one under the same tag.
            if (prev != null) {
                ft.remove(prev);
            }
            // 削除確認ダイアログを生成
            CustomDialog dialog = new CustomDialog();
            // 表示するダイアログの情報をセット
            Bundle args = new Bundle();
            args.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE,R.string.dialog_delete_title);
            args.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE,R.string.dialog_delete_confirm);
            args.putInt(ExtraKeys.CUSTOM_DIALOG_LEFT_BTN,R.string.cancel);
            args.putInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, R.string.delete);
            // The request code 107 and the target name "delete_list" go to the dialog only through
            // these arguments.
            args.putInt(ExtraKeys.CUSTOM_DIALOG_REQUESTCODE,107);
            args.putString(ExtraKeys.CUSTOM_DIALOG_TARGET_FRAGMENT, "delete_list");
            dialog.setArguments(args);
            // show() adds the dialog to the transaction and commits it.
            dialog.show(ft, "delete_confirm_dialog");
        }
	}
}
