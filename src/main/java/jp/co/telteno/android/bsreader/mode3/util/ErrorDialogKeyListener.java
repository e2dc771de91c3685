/*
 * Cancels the error dialog on the search or menu key and returns false so the dialog's normal key
 * handling goes on; it keeps the ErrorDialogRunnable that built the dialog.
 */
package jp.co.telteno.android.bsreader.mode3.util;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ErrorDialogKeyListener implements DialogInterface.OnKeyListener {
	final ErrorDialogRunnable errorDialog;
	ErrorDialogKeyListener(ErrorDialogRunnable errorDialog) {
		this.errorDialog = errorDialog;
	}
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_SEARCH:
		case KeyEvent.KEYCODE_MENU:
			dialog.cancel();
			break;
		}
		return false;
	}
}
