/*
 * Passes the index of the bookmark picked in the list dialog straight to
 * MenuTop.finishUseBookmark, which acts on that slot.
 */
package jp.co.telteno.android.bsreaderfors.menu;

import android.content.DialogInterface;

class BookmarkUseClickListener implements android.content.DialogInterface.OnClickListener {
	final MenuTop menu;
	
	BookmarkUseClickListener(MenuTop menuTop) {
		menu = menuTop;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		menu.finishUseBookmark(which);
	}
}
