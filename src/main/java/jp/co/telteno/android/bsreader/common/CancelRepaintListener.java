/*
 * Repaints the dialog's canvas when the dialog is cancelled, and does nothing if no canvas is set.
 */
package jp.co.telteno.android.bsreader.common;

import android.content.DialogInterface;

class CancelRepaintListener implements DialogInterface.OnCancelListener {

	final BSDialog dialog;

	CancelRepaintListener(BSDialog dialog) {
		this.dialog = dialog;
	}

	public void onCancel(DialogInterface dlginf) {
		if (dialog.m_canvas != null)
			dialog.m_canvas.repaint();
	}

}
