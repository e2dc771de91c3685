/*
 * On click, exits through the dialog's canvas, deleting the bookmark via
 * exitWithDeleteBookMark(false) when isDeleteAutoBookmark is set, otherwise with a plain exit.
 */
package jp.co.telteno.android.bsreader.common;

import android.content.DialogInterface;

class ClickExitBookmarkListener implements DialogInterface.OnClickListener {

	final BSDialog dialog;

	ClickExitBookmarkListener(BSDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(DialogInterface dlginf, int which) {
		if (dialog.isDeleteAutoBookmark) {
			dialog.m_canvas.exitWithDeleteBookMark(false);
		} else {
			dialog.m_canvas.exit();
		}
	}
}
