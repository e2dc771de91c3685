/*
 * When clicked, finishes the MenuTop activity with result code 4 and its own launch intent.
 * setResult runs before finish so that the caller receives this result.
 */
package jp.co.telteno.android.bsreaderfors.menu;

import android.content.DialogInterface;
import android.content.Intent;

class ExitResultClickListener implements android.content.DialogInterface.OnClickListener {
	final MenuTop menu;
	
	ExitResultClickListener(MenuTop menuTop) {
		menu = menuTop;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = menu.getIntent();
        menu.setResult(4, intent);
        menu.finish();
	}
}
