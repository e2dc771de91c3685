/*
 * Click listener with an empty body. The dialog button using it just closes the dialog through
 * standard AlertDialog behaviour.
 */
package jp.co.telteno.android.bsreaderfors.menu;

import android.content.DialogInterface;

class NoOpClickListenerC implements android.content.DialogInterface.OnClickListener {
	final MenuTop menu;
	
	NoOpClickListenerC(MenuTop menuTop) {
		menu = menuTop;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 何もしない
	}
}
