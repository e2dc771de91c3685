/*
 * Finishes the given activity when the dialog is cancelled, for example by the back key, so the
 * screen behind it closes too.
 */
package jp.co.telteno.android.bsreader.mode3.util;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishOnCancelListener implements DialogInterface.OnCancelListener {

	private final Activity activity;

	FinishOnCancelListener(Activity activity) {
		this.activity = activity;
	}

	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}
};
