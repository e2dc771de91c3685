/*
 * Cancels the dialog when the search or menu key reaches it, ignores other keys, and returns false
 * so the dialog still handles the key itself.
 */
package jp.co.telteno.android.bsreader.mode3.util;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class CancelKeyListener implements DialogInterface.OnKeyListener
{
	@Override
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
