/*
 * When the move dialog is cancelled, switches the owning activity back to its mEbookBSHybridState,
 * so a cancel also ends the move state.
 */
package jp.co.telteno.android.bsreader.custom;

import android.content.DialogInterface;

class MoveCancelListener implements DialogInterface.OnCancelListener {

	final MoveMenuHandler owner;
	
	MoveCancelListener(MoveMenuHandler owner) {
		this.owner = owner;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		owner.moveActivity.changeState(owner.moveActivity.mEbookBSHybridState);
	}
}
