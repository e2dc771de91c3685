/*
 * Any button click resets the selection index shared by all BSDialogs to -1.
 */
package jp.co.telteno.android.bsreader.common;

import android.content.DialogInterface;

class ClickResetListener implements DialogInterface.OnClickListener {

	final BSDialog dialog;

	ClickResetListener(BSDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(DialogInterface dlginf, int which) {
		BSDialog.m_nSelectedIndex = -1;
	}
}
