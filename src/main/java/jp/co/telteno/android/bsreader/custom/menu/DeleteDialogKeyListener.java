/*
 * Key handler for the delete completion dialog: search and menu keys close the screen at once,
 * back closes it on release after its press is consumed, and other keys are left to the dialog.
 */
package jp.co.telteno.android.bsreader.custom.menu;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DeleteDialogKeyListener implements DialogInterface.OnKeyListener {

	final CustomBookmarkDeleteActivity activity;
	
	DeleteDialogKeyListener( CustomBookmarkDeleteActivity activity ) {
		this.activity = activity;
	}
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

		// メニューボタン・検索ボタンでも画面を終了する
		if (keyCode == KeyEvent.KEYCODE_SEARCH
				|| keyCode == KeyEvent.KEYCODE_MENU) {
			activity.execFinish();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// Consuming the press means the release is the event that closes the screen.
				return true;
			}

			activity.execFinish();
		}
		// Returning false lets the dialog handle the key as well.
		return false;
	}

}
