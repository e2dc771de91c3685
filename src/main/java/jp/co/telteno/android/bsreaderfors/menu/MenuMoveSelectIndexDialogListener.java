/*
 * When the dialog is confirmed, passes the absolute selection to BSDialog: the zero-based position
 * plus content_min, so min 1 and position 4 give 5.
 */
package jp.co.telteno.android.bsreaderfors.menu;

import android.content.DialogInterface;

import jp.co.telteno.android.bsreader.common.BSDialog;

class MenuMoveSelectIndexDialogListener implements DialogInterface.OnClickListener {

	final MenuMove move;

	MenuMoveSelectIndexDialogListener(MenuMove model) {
		move = model;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		BSDialog.setSelectedIndex(move.content_position + move.content_min);
	}

}
