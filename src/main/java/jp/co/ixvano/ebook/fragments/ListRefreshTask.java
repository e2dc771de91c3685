/*
 * Runs against the fragment's list view and adapter. The adapter is set only when the view has
 * none, so repeated runs attach it once. Afterwards a BaseAdapter is told its data changed, while
 * other adapter types are only attached.
 */
package jp.co.ixvano.ebook.fragments;

import android.widget.AdapterView;
import android.widget.BaseAdapter;

/**
 * Attaches ForceDispViewerFragment's adapter to its list once and refreshes the rows.
 */
class ListRefreshTask implements Runnable {
	final ForceDispViewerFragment fragment;

	ListRefreshTask(ForceDispViewerFragment f) {
		fragment = f;
	}

	@Override
	public void run() {
		if (fragment.mAdapterView instanceof AdapterView) {
			AdapterView adapterView = (AdapterView) fragment.mAdapterView;
			if (adapterView.getAdapter() == null) {
				adapterView.setAdapter(fragment.mAdapter);
			}
		}
		if (fragment.mAdapter instanceof BaseAdapter) {
			((BaseAdapter) fragment.mAdapter).notifyDataSetChanged();
		}
	}
}
