/*
 * On any button click, sets the static BSDialog selection index to 0, the first position.
 */
package jp.co.telteno.android.bsreader.common;

import android.content.DialogInterface;

class ClickSelectFirstListener implements DialogInterface.OnClickListener {

	final BSDialog dialog;

	ClickSelectFirstListener(BSDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(DialogInterface dlginf, int which) {
		BSDialog.m_nSelectedIndex = 0;
	}

}
