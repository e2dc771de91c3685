/*
 * Runnable that reattaches the fragment's adapter to its list view when none is set. It then
 * resumes a download deferred by mIsPendingDownloadAgain, and finally tells the adapter its data
 * changed.
 */
package jp.co.ixvano.ebook.fragments;

import android.widget.AdapterView;
import android.widget.BaseAdapter;

import jp.co.ixvano.ebook.ContentItem;
import jp.co.ixvano.ebook.util.ObjectPassthrough;

class RefreshAdapterTask implements Runnable {
	final ContentsDetailFragment fragment;

	RefreshAdapterTask(ContentsDetailFragment f) {
		fragment = f;
	}

	@Override
	public void run() {
		AdapterView adapterView = (AdapterView) ObjectPassthrough.passThrough(fragment.mAdapterView);
		if (null != adapterView && null == adapterView.getAdapter()) {
			adapterView.setAdapter(fragment.mAdapter);
		}

		if (fragment.mIsPendingDownloadAgain) {
			// The flag is cleared before the retry, so a pending download is retried at most once.
			// mPendingInfo is cleared only when an item was found.
			fragment.mIsPendingDownloadAgain = false;
			ContentItem item = fragment.pendingDownloadItemAgain(fragment.getActivity());
			if (null != item) {
				fragment.processContent(item);
				fragment.mPendingInfo = null;
			}
		}
		// Runs after any retry, so rows reflect the state that processContent set.
		if (null != fragment.mAdapter) {
			((BaseAdapter) fragment.mAdapter).notifyDataSetChanged();
		}
	}
}
