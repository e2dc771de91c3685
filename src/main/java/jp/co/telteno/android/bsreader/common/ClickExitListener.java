/*
 * On click, exits through the dialog's canvas; that canvas must be set before the click.
 */
package jp.co.telteno.android.bsreader.common;

import android.content.DialogInterface;

class ClickExitListener implements DialogInterface.OnClickListener {

	final BSDialog dialog;

	ClickExitListener(BSDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(DialogInterface dlginf, int which) {
		dialog.m_canvas.exit();
	}
}
