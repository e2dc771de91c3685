/*
 * Handles the progress dialog's cancel button. It removes the fragment tagged "progress_dialog",
 * or else dismisses the dialog. It then finishes the activity when that activity is a
 * PreviewerActivity, and finally reports the cancel to the dialog's ProgressListener.
 */
package jp.co.ixvano.ebook.fragments.common;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;

import jp.co.ixvano.ebook.PreviewerActivity;
import jp.co.ixvano.ebook.util.DebugLog;

/**
 * キャンセルボタンを押した時のリスナクラス
 */
class ProgressDialogCancelListener implements OnClickListener {

	final ProgressDialog dialog;

	ProgressDialogCancelListener(ProgressDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		DebugLog.verbose(ProgressDialog.TAG, "cancel onClick");
		FragmentActivity activity = dialog.getActivity();
		if (activity != null) {
			DebugLog.verbose(ProgressDialog.TAG, "activity is not null");
			FragmentManager fm = activity.getSupportFragmentManager();
			// Removal uses a commit that tolerates a saved state, and the plain dismiss is the
			// fallback when no fragment carries that tag.
			ProgressDialog fragment = (ProgressDialog) fm.findFragmentByTag("progress_dialog");
			if (fragment != null) {
				DebugLog.verbose(ProgressDialog.TAG, "cancel onClick dialog remove");
				FragmentTransaction ft = fm.beginTransaction();
				ft.remove(fragment);
				ft.commitAllowingStateLoss();
			} else {
				dialog.dismiss();
			}
		}
		if (activity != null && activity instanceof PreviewerActivity) {
			activity.finish();
		}
		// The cancel is reported here directly because neither the removal nor dismiss runs
		// onCancel; the dismissal itself can also reach the listener through onProgressDismiss.
		if (dialog.mListener != null) {
			dialog.mListener.onProgressCancel(dialog.getDialog());
		}
	}
}
