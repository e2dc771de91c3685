/*
 * Finishes the given activity when the dialog button it is attached to is pressed, whatever the
 * button index passed in.
 */
package jp.co.telteno.android.bsreader.mode3.util;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener {

	private final Activity activity;

	FinishOnClickListener(Activity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
};
