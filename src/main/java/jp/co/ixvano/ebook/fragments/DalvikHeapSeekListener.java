/*
 * Debug tool for the Dalvik heap. When the user releases the seek bar, it replaces
 * DebugMenuFragment's static mDalvik buffer with one sized as the bar's percentage of
 * mAvailDalvik, then refreshes the fragment's heap display.
 */
package jp.co.ixvano.ebook.fragments;

import android.widget.SeekBar;
import android.widget.Toast;

import java.nio.ByteBuffer;

class DalvikHeapSeekListener implements SeekBar.OnSeekBarChangeListener {
	final DebugMenuFragment fragment;

	DalvikHeapSeekListener(DebugMenuFragment f) {
		fragment = f;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// NOP.
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// NOP.
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		try {
			// The old buffer is dropped and GC requested first so its memory can be reclaimed
			// before the new allocation. For example, progress 25 with mAvailDalvik 1000000
			// allocates 250000 bytes.
			DebugMenuFragment.mDalvik = null;
			System.gc();
			DebugMenuFragment.mDalvik = ByteBuffer.allocate((int) (DebugMenuFragment.mAvailDalvik * ((float) seekBar.getProgress() / 100)));
		} catch (OutOfMemoryError e) {
			// On failure mDalvik stays null, and the display update below still runs.
			Toast.makeText(fragment.getActivity(), "メモリ確保に失敗", Toast.LENGTH_LONG).show();
		}
		fragment.updateDalvikHeap();
	}

}
