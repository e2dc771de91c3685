/*
 * Debug screen that lets a tester fill memory on purpose and watch the effect. Each of the two
 * seek bars acts when the finger is released. It allocates a byte buffer sized as that percentage
 * of the memory measured in onCreate: a heap buffer for the runtime heap bar, and a direct buffer
 * for the system memory bar. The buffers and the measured sizes are static, so they outlive the
 * fragment, and a recreated screen puts each bar back at its held percentage. A buffer is
 * allocated only while its field is null, so each bar allocates once. Text labels show current
 * heap and system memory use.
 */
package jp.co.ixvano.ebook.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.nio.ByteBuffer;

import jp.co.ixvano.ebook.R;

/**
 * デバッグメニュー画面
 */
public class DebugMenuFragment extends Fragment {
	/**
	 * Divisor for whole-megabyte labels; integer division truncates, so 150,000,000 bytes shows as
	 * 143.
	 */
	static final long MB = 1024 * 1024; // 1MB
	/**
	 * Static so the held buffers survive recreation of this fragment and keep the memory occupied
	 * while the screen is away.
	 */
	static ByteBuffer mDalvik = null;
	static ByteBuffer mNative = null;
	/**
	 * Measured in onCreate only while the matching buffer is null, so later percentages stay
	 * relative to the figure the buffer was sized from.
	 */
	static long mAvailNative = 0;
	static long mAvailDalvik = 0;

	View mRoot = null;

	/**
	 * Only the release of the thumb triggers work; intermediate drag positions are ignored.
	 */
	abstract class HeapSeekListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			int progress = seekBar.getProgress();
			processProgress(progress);
		}

		abstract void processProgress(int progress);
	}

	class DalvikHeapSeekListener extends HeapSeekListener {
		@Override
		public void processProgress(int progress) {
			// Once a buffer is held, further moves of this bar allocate nothing.
			if (mDalvik == null) {
				// Size is progress percent of mAvailDalvik: with 200 MB available, 25 gives a 50
				// MB buffer.
				mDalvik = ByteBuffer.allocate((int) ((float) mAvailDalvik * progress / 100));
				updateDalvikHeap();
			}
		}
	}

	class NativeHeapSeekListener extends HeapSeekListener {
		@Override
		public void processProgress(int progress) {
			if (mNative == null) {
				try {
					// A direct buffer lives outside the runtime heap; if allocation fails the
					// field stays null, so the bar can be tried again at a lower value.
					mNative = ByteBuffer.allocateDirect((int) ((float) mAvailNative * progress / 100));
				} catch (OutOfMemoryError e) {
					mNative = null;
				}
				updateNativeHeap();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mDalvik == null) {
			Runtime runtime = Runtime.getRuntime();
			// Headroom left for the runtime heap to grow: its maximum minus what it has already
			// claimed.
			mAvailDalvik = runtime.maxMemory() - runtime.totalMemory();
		}
		if (mNative == null) {
			ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
			ActivityManager am = (ActivityManager) getActivity().getSystemService(Activity.ACTIVITY_SERVICE);
			am.getMemoryInfo(memInfo);
			// Clamped to Integer.MAX_VALUE so the int cast in the native listener cannot overflow.
			mAvailNative = Math.min(memInfo.availMem, Integer.MAX_VALUE);
		}
	}

	/**
	 * The layout is inflated without a parent, which triggers the lint warning suppressed here.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.debugmenu_screen, null);
		if (mDalvik != null) {
			// Inverse of the allocation: a 50 MB buffer against 200 MB available gives 25,
			// restoring the bar to its previous position.
			int p = (int) ((float) mDalvik.capacity() / mAvailDalvik * 100);
			SeekBar s = (SeekBar) mRoot.findViewById(R.id.seek_dalvik);
			s.setProgress(p);
		}
		if (mNative != null) {
			int p = (int) ((float) mNative.capacity() / mAvailNative * 100);
			SeekBar s = (SeekBar) mRoot.findViewById(R.id.seek_native);
			s.setProgress(p);
		}

		return mRoot;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Listeners are attached here, after mRoot exists, because the update methods they call
		// look up views in mRoot.
		SeekBar s = (SeekBar) mRoot.findViewById(R.id.seek_dalvik);
		s.setOnSeekBarChangeListener(new DalvikHeapSeekListener());
		s = (SeekBar) mRoot.findViewById(R.id.seek_native);
		s.setOnSeekBarChangeListener(new NativeHeapSeekListener());

		updateDalvikHeap();
		updateNativeHeap();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shows the heap size the runtime has claimed over its maximum, for example "64/256MB".
	 */
	final void updateDalvikHeap() {
		Runtime runtime = Runtime.getRuntime();
		long total = runtime.totalMemory();
		long max = runtime.maxMemory();
		TextView tv = (TextView) mRoot.findViewById(R.id.dalvik_heap);
		StringBuilder sb = new StringBuilder(Long.toString(total / MB));
		sb.append("/").append(Long.toString(max / MB)).append("MB");
		tv.setText(sb.toString());
	}

	final void updateNativeHeap() {
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		ActivityManager am = (ActivityManager) getActivity().getSystemService(Activity.ACTIVITY_SERVICE);
		am.getMemoryInfo(memInfo);
		long avail = memInfo.availMem;
		long total = MemoryInfo.getTotal();

		TextView tv = (TextView) mRoot.findViewById(R.id.native_heap);
		// Used system memory is the total from MemoryInfo.getTotal() minus availMem, shown as
		// used/total in megabytes.
		StringBuilder sb = new StringBuilder(Long.toString((total - avail) / MB));
		sb.append("/").append(Long.toString(total / MB)).append("MB");
		tv.setText(sb.toString());
		tv = (TextView) mRoot.findViewById(R.id.low_memory);
		// Shows the system's low-memory flag as TRUE or FALSE.
		tv.setText((memInfo.lowMemory) ? "TRUE" : "FALSE");
	}
}
