/*
 * Receives broadcasts for the contents detail fragment. While the hosting EbookLauncher is paused,
 * an intent is stored in the application cache as the pending launch intent. The one exception is
 * start_viewer while the activity is finishing, which is only logged. When the activity is not
 * paused, the download start, progress, finished and canceled actions refresh the row for the
 * intent's item_id, and start_viewer closes the progress dialog.
 */
package jp.co.ixvano.ebook.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.EbookLauncher;
import jp.co.ixvano.ebook.util.DebugLog;

class DetailUpdateReceiver extends BroadcastReceiver {
	final ContentsDetailFragment fragment;

	DetailUpdateReceiver(ContentsDetailFragment f) {
		fragment = f;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The cast expects the fragment to be hosted by EbookLauncher. A detached fragment returns
		// null, and the broadcast is dropped.
		EbookLauncher activity = (EbookLauncher) fragment.getActivity();
		if (activity == null) {
			return;
		}

		String action = intent.getAction();

		if (activity.isPaused()) {
			DebugLog.verbose(ContentsDetailFragment.TAG, "UpdateDetailFragmentReceiver setPendingLocalIntent");
			if ("start_viewer".equals(action) && activity.isFinishing()) {
				DebugLog.verbose(ContentsDetailFragment.TAG, "UpdateDetailFragmentReceiver action: " + action);
			} else {
				((EbookApplication) fragment.getActivity().getApplication()).getCache().setPendingLaunchIntent(intent);
			}

		} else {
			// Null when the extra is absent; it is passed on unchanged.
			String item_id = intent.getStringExtra("item_id");
			if ("jp.co.ixvano.UPDATE_DOWNLOAD_START".equals(action)) {
				fragment.updateBookShelfDetailListView(item_id);
			} else if ("jp.co.ixvano.UPDATE_DOWNLOAD_PROGRESS".equals(action)) {
				fragment.updateBookShelfDetailListView(item_id);
			} else if ("jp.co.ixvano.UPDATE_DOWNLOAD_FINISHED".equals(action)) {
				fragment.updateBookShelfDetailListView(item_id);
			} else if ("jp.co.ixvano.UPDATE_DOWNLOAD_CANCELED".equals(action)) {
				fragment.updateBookShelfDetailListView(item_id);
			} else if ("start_viewer".equals(action)) {
				fragment.dismissDialog("progress_dialog");
			}
		}
	}
}
