/*
 * Debug tool for the native heap. When the user releases the seek bar, it replaces
 * DebugMenuFragment's static direct buffer mNative with one sized as the bar's percentage of
 * mAvailNative, then refreshes the native heap display.
 */
package jp.co.ixvano.ebook.fragments;

import android.widget.SeekBar;
import android.widget.Toast;

import java.nio.ByteBuffer;

class NativeHeapSeekListener implements SeekBar.OnSeekBarChangeListener {
	final DebugMenuFragment fragment;

	NativeHeapSeekListener(DebugMenuFragment f) {
		fragment =f;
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
			// The old buffer is dropped and GC requested before allocating. For example, progress
			// 50 with mAvailNative 2000000 allocates a 1000000-byte direct buffer.
			DebugMenuFragment.mNative = null;
			System.gc();
			DebugMenuFragment.mNative = ByteBuffer.allocateDirect((int) (DebugMenuFragment.mAvailNative * ((float) seekBar.getProgress() / 100)));
		} catch (OutOfMemoryError e) {
			// On failure mNative stays null, and the display update below still runs.
			Toast.makeText(fragment.getActivity(), "メモリ確保に失敗", Toast.LENGTH_LONG).show();
		}
		fragment.updateNativeHeap();
	}

}
