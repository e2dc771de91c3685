/*
 * Button listener that does nothing on click. The AlertDialog closes the dialog by its default
 * button behaviour.
 */
package jp.co.telteno.android.bsreaderfors.menu;

import android.content.DialogInterface;

class NoOpClickListener implements android.content.DialogInterface.OnClickListener {
	final MenuTop menu;
	
	NoOpClickListener(MenuTop menuTop) {
		menu = menuTop;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 何もしない
	}
}
