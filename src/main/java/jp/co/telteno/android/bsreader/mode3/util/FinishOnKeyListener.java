/*
 * Finishes the given activity on every key event the dialog receives, whatever the key or action,
 * and returns false so the dialog still processes the event.
 */
package jp.co.telteno.android.bsreader.mode3.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

final class FinishOnKeyListener implements DialogInterface.OnKeyListener {

	private final Activity activity;

	FinishOnKeyListener(Activity activity) {
		this.activity = activity;
	}

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		activity.finish();
		return false;
	}
}
