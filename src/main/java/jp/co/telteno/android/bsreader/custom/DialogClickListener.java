/*
 * Dialog click listener bound to a BSActivity; its onClick does nothing for any button.
 */
package jp.co.telteno.android.bsreader.custom;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener {

	final BSActivity activity;

	DialogClickListener(BSActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
