/*
 * Routes a custom dialog's positive and negative clicks. A registered DialogInterface click
 * listener takes over the click completely; otherwise the button flag goes into mExtra, which is
 * delivered to a target fragment through onActivityResult. After that, the listener closes the
 * dialog, or removes the fragment tagged "error_dialog" when one exists, and may finish the
 * activity. A PreviewerActivity is finished unless a result reached a target for a click without
 * the negative flag. Other activities are finished only when mOnlyPositiveClickToActivityClose is
 * set.
 */
package jp.co.ixvano.ebook.fragments.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;

import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.PreviewerActivity;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.util.DebugLog;

/**
 * このダイアログのボタンクリック時に、ボタンクリックリスナまたは
 * 対象フラグメントへ選択結果を渡す
 */
class CustomDialogClickListener implements OnClickListener {

	final CustomDialog dialog;

	CustomDialogClickListener(CustomDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// An IllegalStateException from any step is swallowed, and the click ends without the
		// remaining steps.
		try {
			switch (v.getId()) {
			case R.id.custom_dialog_button_positive:
				// When a listener is registered, it handles the click on its own; no result,
				// dismissal or activity finish follows here.
				if (dialog.mButtonClickListener != null) {
					dialog.mButtonClickListener.onClick(dialog.getDialog(), DialogInterface.BUTTON_POSITIVE);
					return;
				}
				// The button choice is stored in the dialog's mExtra bundle, which is also the
				// bundle delivered as the result extras.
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
			Fragment target = null;
			// A result is sent only for a positive request code; a missing activity or fragment
			// manager ends the click here without closing anything.
			if (dialog.mRequestCode > 0) {
				FragmentActivity activity = dialog.getActivity();
				if (activity == null) {
					return;
				}
				FragmentManager fm = activity.getSupportFragmentManager();
				if (fm == null) {
					return;
				}
				target = fm.findFragmentByTag(dialog.mTargetFragment);
				if (target == null) {
					target = dialog.getParentFragment();
				}
				if (target != null) {
					Intent intent = new Intent();
					intent.putExtras(dialog.mExtra);
					target.onActivityResult(dialog.mRequestCode, Activity.RESULT_OK, intent);
				}
			}
			FragmentActivity activity = dialog.getActivity();
			if (activity != null) {
				DebugLog.verbose(CustomDialog.TAG, "activity is not null");
				FragmentManager fm = activity.getSupportFragmentManager();
				// A fragment tagged "error_dialog" is removed with a commit that tolerates an
				// already-saved state; otherwise the dialog dismisses itself, unless it is meant
				// to close through the activity.
				CustomDialog fragment = (CustomDialog) fm.findFragmentByTag("error_dialog");
				if (fragment != null) {
					FragmentTransaction ft = fm.beginTransaction();
					ft.remove(fragment);
					ft.commitAllowingStateLoss();
				} else {
					if (!dialog.mOnlyPositiveClickToActivityClose) {
						dialog.dismiss();
					}
				}
			}
			// Outside PreviewerActivity, mOnlyPositiveClickToActivityClose closes the whole
			// activity instead of only the dialog.
			if (activity == null || !(activity instanceof PreviewerActivity)) {
				if (dialog.mOnlyPositiveClickToActivityClose && activity != null) {
					activity.finish();
				}
			} else {
				// In PreviewerActivity, a click whose result went to a target keeps the activity
				// open unless the negative flag is set; every other case finishes it.
				if (target != null && !dialog.mExtra.getBoolean(ExtraKeys.CUSTOM_DIALOG_LEFT_BTN)) {
					return;
				}
				activity.finish();
				return;
			}
		} catch (IllegalStateException e) {
			return;
		}
	}
}
