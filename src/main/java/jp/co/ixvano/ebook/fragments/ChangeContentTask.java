package jp.co.ixvano.ebook.fragments;

import android.os.Bundle;

/**
 * Runs ForceDispViewerFragment.updateAdapter with the new arguments on the UI thread.
 */
class ChangeContentTask implements Runnable {
	final ForceDispViewerFragment fragment;
	final Bundle bundle;

	ChangeContentTask(ForceDispViewerFragment f, Bundle b) {
		fragment = f;
		bundle = b;
	}

	@Override
	public void run() {
		fragment.updateAdapter(bundle);
	}
}
