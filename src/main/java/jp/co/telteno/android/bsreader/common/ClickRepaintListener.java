/*
 * Repaints the dialog's canvas on any button click, and does nothing if no canvas is set.
 */
package jp.co.telteno.android.bsreader.common;

import android.content.DialogInterface;

class ClickRepaintListener implements DialogInterface.OnClickListener {

	final BSDialog dialog;

	ClickRepaintListener(BSDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(DialogInterface dlginf, int which) {
		if (dialog.m_canvas != null)
			dialog.m_canvas.repaint();
	}
}
