/*
 * Dialog click listener whose onClick does nothing; it only keeps the MenuMove it was given.
 */
package jp.co.telteno.android.bsreaderfors.menu;

import android.content.DialogInterface;

class MenuMoveEmptyDialogListener implements DialogInterface.OnClickListener {
	final MenuMove move;
	MenuMoveEmptyDialogListener(MenuMove model) {
		move = model;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
}
