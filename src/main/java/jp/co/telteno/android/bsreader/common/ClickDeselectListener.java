/*
 * On any button click, sets the selection index shared by all BSDialogs to -1.
 */
package jp.co.telteno.android.bsreader.common;

import android.content.DialogInterface;

class ClickDeselectListener implements DialogInterface.OnClickListener {

	final BSDialog dialog;

	ClickDeselectListener(BSDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(DialogInterface dlginf, int which) {
		BSDialog.m_nSelectedIndex = -1;
	}
}
