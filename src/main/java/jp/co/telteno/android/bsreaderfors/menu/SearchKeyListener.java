/*
 * Dialog key handler that consumes the search key by returning true for it. Every other key goes
 * on to default handling.
 */
package jp.co.telteno.android.bsreaderfors.menu;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyListener implements android.content.DialogInterface.OnKeyListener {
	final MenuTop menu;
	
	SearchKeyListener(MenuTop menuTop) {
		menu = menuTop;
	}
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_SEARCH;
	}
}
