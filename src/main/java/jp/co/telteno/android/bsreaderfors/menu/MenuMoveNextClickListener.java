/*
 * Steps the MenuMove position forward by one, stopping at content_max, and moves the seek bar to
 * match.
 */
package jp.co.telteno.android.bsreaderfors.menu;

import android.view.View;

class MenuMoveNextClickListener implements View.OnClickListener {
	final MenuMove move;
	MenuMoveNextClickListener(MenuMove model) {
		move = model;
	}
	
	@Override
	public void onClick(View v) {
		if(move.content_position<move.content_max){
			move.seekBar.setProgress(++move.content_position);
		}
	}
	
}
