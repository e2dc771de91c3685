/*
 * Does nothing when clicked. It serves as a dialog button whose only effect is the dialog closing
 * by default.
 */
package jp.co.telteno.android.bsreaderfors.menu;

import android.content.DialogInterface;

class NoOpClickListenerD implements android.content.DialogInterface.OnClickListener {
	final MenuTop menu;
	
	NoOpClickListenerD(MenuTop menuTop) {
		menu = menuTop;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 何もしない
	}
}
