/*
 * Stores the clicked item's position in the static BSDialog selection index shared by all dialogs.
 */
package jp.co.telteno.android.bsreader.common;

import android.content.DialogInterface;

class ClickSelectIndexListener implements DialogInterface.OnClickListener {

	final BSDialog dialog;

	ClickSelectIndexListener(BSDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(DialogInterface dlginf, int which) {
		BSDialog.m_nSelectedIndex = which;
	}

}
