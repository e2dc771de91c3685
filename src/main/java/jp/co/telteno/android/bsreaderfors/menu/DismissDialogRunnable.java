/*
 * Dismisses the given dialog when run. SoundSettingClickListener posts it to a Handler, so the
 * dismissal happens after the click callback has returned.
 */
package jp.co.telteno.android.bsreaderfors.menu;

import android.content.DialogInterface;

class DismissDialogRunnable implements java.lang.Runnable {
	final DialogInterface dialog;
	final SoundSettingClickListener listener;
	
	DismissDialogRunnable(SoundSettingClickListener listenerArg, DialogInterface dialogArg) {
		listener = listenerArg;
		dialog = dialogArg;
	}
	
	@Override
	public void run() {
		dialog.dismiss();
	}
	
}
