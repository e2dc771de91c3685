/*
 * Confirms overwriting a bookmark slot that was already saved once. When the user clicks the
 * positive button, it saves to the slot position captured at construction.
 */
package jp.co.telteno.android.bsreaderfors.menu;

import android.content.DialogInterface;

class BookmarkOverwriteClickListener implements android.content.DialogInterface.OnClickListener {
	final int position;
	final BookmarkSaveClickListener owner;
	
	BookmarkOverwriteClickListener(BookmarkSaveClickListener obj, int positionArg) {
		owner = obj;
		position = positionArg;
		
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.menu.saveBookmark(position);
	}
}
