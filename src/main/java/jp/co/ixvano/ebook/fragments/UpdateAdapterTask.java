/*
 * Runnable that hands its stored bundle to the fragment's updateAdapter, so the call can be posted
 * to run later.
 */
package jp.co.ixvano.ebook.fragments;

import android.os.Bundle;

class UpdateAdapterTask implements Runnable {
	final ContentsDetailFragment fragment;
	final android.os.Bundle bundle;


	UpdateAdapterTask(ContentsDetailFragment f, Bundle b) {
		fragment =f;
		bundle = b;
	}

	@Override
	public void run() {
		fragment.updateAdapter(bundle);
	}
}
