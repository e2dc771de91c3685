/*
 * Dialog key listener that consumes the search key by returning true for it, and lets every other
 * key pass through unhandled.
 */
package jp.co.telteno.android.bsreaderfors.menu;

import android.content.DialogInterface;
import android.view.KeyEvent;

class MenuMoveSearchKeyListener implements DialogInterface.OnKeyListener {

	final MenuMove move;

	MenuMoveSearchKeyListener(MenuMove model) {
		move = model;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		return false;
	}
}
