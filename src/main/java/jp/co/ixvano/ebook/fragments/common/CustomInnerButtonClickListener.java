/*
 * Reports which view inside the dialog was clicked, as its view id in the result extras, and then
 * closes the dialog. The result goes to mInnerButtonExternalListener when one is set. Otherwise it
 * goes to a fragment found by mTargetFragment tag in the activity's manager, falling back to the
 * dialog's target fragment.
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

/**
 * ダイアログ内ボタンのクリック時に、外部リスナまたは
 * 対象フラグメントへ選択されたボタンの情報を渡す
 */
class CustomInnerButtonClickListener implements OnClickListener {

	final CustomInnerButtonDialog dialog;

	CustomInnerButtonClickListener(CustomInnerButtonDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// With a request code of zero or below, nothing is reported and the click only closes the
		// dialog.
		if (dialog.mRequestCode > 0) {
			// 選択されたViewのIDを設定
			int id = v.getId();
			dialog.mExtra.putInt(ExtraKeys.CUSTOM_DIALOG_INNER_BUTTON, id);
			Intent intent = new Intent();
			intent.putExtras(dialog.mExtra);
			if (dialog.mInnerButtonExternalListener != null) {
				// 外部の場合
				dialog.mInnerButtonExternalListener.onInnerButtonClick(dialog.mRequestCode, intent);
			} else {
				Fragment target = null;
				if (dialog.mTargetFragment != null) {
					FragmentActivity activity = dialog.getActivity();
					// A missing activity or fragment manager returns early, before dismiss, so the
					// dialog stays shown.
					if (activity == null) {
						return;
					}
					FragmentManager fm = activity.getSupportFragmentManager();
					if (fm == null) {
						return;
					}
					target = fm.findFragmentByTag(dialog.mTargetFragment);
				}
				if (target == null) {
					// The fallback here is getTargetFragment, not the parent fragment that the
					// other click listeners use.
					target = dialog.getTargetFragment();
				}
				if (target != null) {
					target.onActivityResult(dialog.mRequestCode, Activity.RESULT_OK, intent);
				}
			}
		}
		dialog.dismiss();
	}
}
