package jp.co.ixvano.ebook.fragments;

import android.app.Activity;
import android.view.View;

import jp.co.ixvano.ebook.EbookLauncher;

/**
 * The download button of the download-all list: hands the checked volumes to the launcher, which
 * requests them from the download service and asks for confirmation.
 */
class DownloadButtonClickListener implements View.OnClickListener {
	final DownloadAllListFragment fragment;

	DownloadButtonClickListener(DownloadAllListFragment f) {
		fragment = f;
	}

	@Override
	public void onClick(View v) {
		Activity activity = fragment.getActivity();
		String[] ids = fragment.getCheckedContents();
		if (activity instanceof EbookLauncher && ids.length > 0) {
			((EbookLauncher) activity).downloadItems(ids);
		}
	}
}
