/*
 * Keeps the MenuMove position in step with its seek bar. Each progress change stores the
 * zero-based progress and shows content_min plus progress in the R.id.now text.
 */
package jp.co.telteno.android.bsreaderfors.menu;

import android.widget.SeekBar;
import android.widget.TextView;

import jp.co.ixvano.ebook.R;

class MenuMoveSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final MenuMove move;
	MenuMoveSeekBarListener(MenuMove model) {
		move = model;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
								  boolean fromUser) {
		TextView tx = (TextView)move.v.findViewById(R.id.now);
		// Example: content_min 1 and progress 0 show "1".
		tx.setText(Integer.toString(move.content_min+progress));
		
		move.content_position = progress;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
}
