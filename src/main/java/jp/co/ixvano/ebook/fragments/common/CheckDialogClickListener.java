/*
 * Handles the check dialog's two buttons. The left one only closes the dialog. The right one sends
 * the check box state to a target fragment through onActivityResult and then closes the dialog.
 * The target is looked up by tag, first in the activity's fragment manager, then in the dialog's
 * own manager, and last it falls back to the dialog's parent fragment. When mTargetParentFragment
 * is set, each lookup goes one level down, into that fragment's child manager.
 */
package jp.co.ixvano.ebook.fragments.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.View.OnClickListener;

import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.R;

/**
 * チェックボックス付ダイアログのボタンクリック用リスナクラス
 */
class CheckDialogClickListener implements OnClickListener {

	final CheckDialogFragment dialog;

	CheckDialogClickListener(CheckDialogFragment welcomePopupFragment) {
		dialog = welcomePopupFragment;
	}

	@Override
	public void onClick(View v) {
		// A request code of zero or below means no result is wanted, so any click just closes the
		// dialog.
		if (dialog.mRequestCode <= 0) {
			dialog.dismiss();
			return;
		}

		Fragment target = null;

		// Clicks from any other view id return at once and leave the dialog open.
		switch (v.getId()) {
		case R.id.check_dialog_btn_left:
			dialog.dismiss();
			return;
		case R.id.check_dialog_btn_right:
			break;
		default:
			return;
		}

		FragmentActivity activity = dialog.getActivity();
		FragmentManager fm = null;

		if (activity != null) {
			fm = activity.getSupportFragmentManager();
			if (fm != null) {
				if (dialog.mTargetParentFragment != null) {
					Fragment parentTarget = fm.findFragmentByTag(dialog.mTargetParentFragment);
					if (parentTarget != null) {
						FragmentManager fm2 = parentTarget.getChildFragmentManager();
						if (fm2 != null) {
							target = fm2.findFragmentByTag(dialog.mTargetFragment);
						}
					}
				} else {
					target = fm.findFragmentByTag(dialog.mTargetFragment);
				}
			}
		}
		if (target == null) {
			// The second try uses the manager the dialog itself belongs to, with the same
			// one-or-two-level tag lookup as above.
			fm = dialog.getFragmentManager();
			if (fm != null) {
				if (dialog.mTargetParentFragment != null) {
					Fragment parentTarget = fm.findFragmentByTag(dialog.mTargetParentFragment);
					if (parentTarget != null) {
						FragmentManager fm2 = parentTarget.getChildFragmentManager();
						if (fm2 != null) {
							target = fm2.findFragmentByTag(dialog.mTargetFragment);
						}
					}
				} else {
					target = fm.findFragmentByTag(dialog.mTargetFragment);
				}
			}
		}
		if (target == null) {
			target = dialog.getParentFragment();
		}

		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		// The result carries only the box's selected flag; for example, it is true after one
		// toggle click from an unselected start.
		bundle.putBoolean(ExtraKeys.CHECK_DIALOG_STATUS, dialog.mCheckBox.isSelected());
		intent.putExtras(bundle);

		// When no target is found, no result is delivered, but the dialog still closes.
		if (target != null) {
			target.onActivityResult(dialog.mRequestCode, Activity.RESULT_OK, intent);
		}

		dialog.dismiss();
		return;
	}
}
