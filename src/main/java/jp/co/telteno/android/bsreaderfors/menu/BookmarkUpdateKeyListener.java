/*
 * Key handler for the overwrite confirmation dialog. It consumes the search key by returning true
 * only for it, and leaves other keys to default handling.
 */
package jp.co.telteno.android.bsreaderfors.menu;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BookmarkUpdateKeyListener implements android.content.DialogInterface.OnKeyListener {
	final BookmarkSaveClickListener owner;
	
	BookmarkUpdateKeyListener(BookmarkSaveClickListener obj) {
		owner = obj;
	}
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_SEARCH;
	}
}
