/*
 * Click listener that resets the static BSDialog selection index to -1 whichever button is
 * pressed.
 */
package jp.co.telteno.android.bsreader.common;

import android.content.DialogInterface;

class ClickClearListener implements DialogInterface.OnClickListener {

	final BSDialog dialog;

	ClickClearListener(BSDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(DialogInterface dlginf, int which) {
		BSDialog.m_nSelectedIndex = -1;
	}
}
