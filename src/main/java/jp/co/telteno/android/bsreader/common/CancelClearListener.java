/*
 * Cancel listener that resets the static BSDialog selection index to -1.
 */
package jp.co.telteno.android.bsreader.common;

import android.content.DialogInterface;

class CancelClearListener implements DialogInterface.OnCancelListener {

	final BSDialog dialog;

	CancelClearListener(BSDialog dialog) {
		this.dialog = dialog;
	}

	public void onCancel(DialogInterface dlginf) {
		BSDialog.m_nSelectedIndex = -1;
	}

}
