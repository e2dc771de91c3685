/*
 * Click listener that sets the shared BSDialog selection index to 0 for any button.
 */
package jp.co.telteno.android.bsreader.common;

import android.content.DialogInterface;

class ClickSelectZeroListener implements DialogInterface.OnClickListener {

	final BSDialog dialog;

	ClickSelectZeroListener(BSDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(DialogInterface dlginf, int which) {
		BSDialog.m_nSelectedIndex = 0;
	}

}
