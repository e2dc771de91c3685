/*
 * Handles the radio group dialog's buttons. A registered DialogInterface click listener takes over
 * the click entirely. Otherwise the button flag is put in mExtra, and the bundle goes to the
 * target fragment through onActivityResult before the dialog closes. The listener is consulted
 * only when mRequestCode is positive; with zero or below, the click just dismisses.
 */
package jp.co.ixvano.ebook.fragments.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.View.OnClickListener;

import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.R;

/**
 * このダイアログのボタンクリック時に、ボタンクリックリスナまたは
 * 対象フラグメントへ選択結果を渡す
 */
class CustomRadioGroupDialogClickListener implements OnClickListener {

	final CustomRadioGroupDialog dialog;

	CustomRadioGroupDialogClickListener(CustomRadioGroupDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		Fragment target = null;
		if (dialog.mRequestCode > 0) {
			switch (v.getId()) {
			case R.id.custom_dialog_button_positive:
				// Returning here skips both the result and the dismissal, so closing the dialog is
				// left to the listener.
				if (dialog.mButtonClickListener != null) {
					dialog.mButtonClickListener.onClick(dialog.getDialog(), DialogInterface.BUTTON_POSITIVE);
					return;
				}
				// The flag is added to the dialog's mExtra, so any values already in that bundle
				// travel with the result.
				dialog.mExtra.putBoolean(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, true);
				break;
			case R.id.custom_dialog_button_negative:
				if (dialog.mButtonClickListener != null) {
					dialog.mButtonClickListener.onClick(dialog.getDialog(), DialogInterface.BUTTON_NEGATIVE);
					return;
				}
				dialog.mExtra.putBoolean(ExtraKeys.CUSTOM_DIALOG_LEFT_BTN, true);
				break;
			default:
				break;
			}
			FragmentActivity activity = dialog.getActivity();
			// A missing activity or fragment manager returns before dismiss, leaving the dialog
			// open.
			if (activity == null) {
				return;
			}
			FragmentManager fm = activity.getSupportFragmentManager();
			if (fm == null) {
				return;
			}
			target = fm.findFragmentByTag(dialog.mTargetFragment);
			// When no fragment carries the tag, the result goes to the dialog's parent fragment,
			// if any.
			if (target == null) {
				target = dialog.getParentFragment();
			}
			if (target != null) {
				Intent intent = new Intent();
				intent.putExtras(dialog.mExtra);
				target.onActivityResult(dialog.mRequestCode, Activity.RESULT_OK, intent);
			}
		}
		dialog.dismiss();
	}
}
