/*
 * Click listener that writes -1 to the static BSDialog selection index for any button.
 */
package jp.co.telteno.android.bsreader.common;

import android.content.DialogInterface;

class ClickResetIndexListener implements DialogInterface.OnClickListener {

	final BSDialog dialog;

	ClickResetIndexListener(BSDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(DialogInterface dlginf, int which) {
		BSDialog.m_nSelectedIndex = -1;
	}
}
