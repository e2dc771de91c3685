/*
 * Steps the MenuMove position back by one, stopping at zero, and moves the seek bar to match.
 */
package jp.co.telteno.android.bsreaderfors.menu;

import android.view.View;

class MenuMovePrevClickListener implements View.OnClickListener {
	final MenuMove move;
	MenuMovePrevClickListener(MenuMove model) {
		move = model;
	}

	@Override
	public void onClick(View v) {
		if(move.content_position>0){
			move.seekBar.setProgress(--move.content_position);
		}
	}

}
