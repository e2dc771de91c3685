/*
 * Cancel listener that sets the selection index shared by all BSDialogs to -1.
 */
package jp.co.telteno.android.bsreader.common;

import android.content.DialogInterface;

class CancelResetListener implements DialogInterface.OnCancelListener {

	final BSDialog dialog;

	CancelResetListener(BSDialog dialog) {
		this.dialog = dialog;
	}

	public void onCancel(DialogInterface dlginf) {
		BSDialog.m_nSelectedIndex = -1;
	}

}
