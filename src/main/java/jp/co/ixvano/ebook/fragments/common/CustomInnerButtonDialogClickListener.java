/*
 * Sends the inner-button dialog's positive or negative button result to a fragment found by the
 * mTargetFragment tag in the activity's manager, or else to the dialog's parent fragment, and then
 * closes the dialog. There is no listener hook that takes over the click.
 */
package jp.co.ixvano.ebook.fragments.common;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.View.OnClickListener;

import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.R;

/**
 * このダイアログのボタンクリック時に、対象フラグメントへ選択結果を渡す
 */
class CustomInnerButtonDialogClickListener implements OnClickListener {

	final CustomInnerButtonDialog dialog;

	CustomInnerButtonDialogClickListener(CustomInnerButtonDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		Fragment target = null;
		// A request code of zero or below skips the result, and the click only dismisses.
		if (dialog.mRequestCode > 0) {
			switch (v.getId()) {
			case R.id.custom_dialog_button_positive:
				dialog.mExtra.putBoolean(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, true);
				break;
			case R.id.custom_dialog_button_negative:
				dialog.mExtra.putBoolean(ExtraKeys.CUSTOM_DIALOG_LEFT_BTN, true);
				break;
			// Other view ids still send a result, just with neither button flag added.
			default:
				break;
			}
			FragmentActivity activity = dialog.getActivity();
			// A missing activity or fragment manager returns before dismiss, so the dialog stays
			// shown.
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
		dialog.dismiss();
	}
}
