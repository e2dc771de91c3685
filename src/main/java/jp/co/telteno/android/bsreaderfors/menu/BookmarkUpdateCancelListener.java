/*
 * Cancel button of the overwrite confirmation dialog. A click only lets the dialog close, so the
 * stored bookmark stays unchanged.
 */
package jp.co.telteno.android.bsreaderfors.menu;

import android.content.DialogInterface;

class BookmarkUpdateCancelListener implements android.content.DialogInterface.OnClickListener {
	final BookmarkSaveClickListener owner;
	
	BookmarkUpdateCancelListener(BookmarkSaveClickListener obj) {
		owner = obj;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 何もしない
	}
}
