/*
 * Opens the top URI in a browser when the empty list's link is clicked. It reaches the titles list
 * fragment through the runnable that installed this listener.
 */
package jp.co.ixvano.ebook.fragments;

import android.net.Uri;
import android.view.View;

import jp.co.ixvano.ebook.EbookUtil;

class TitlesListEmptyLinkClickListener implements View.OnClickListener
{
	final TitlesListEmptyViewRunnable emptyViewTask;

	TitlesListEmptyLinkClickListener(TitlesListEmptyViewRunnable emptyViewTask)
	{
		this.emptyViewTask = emptyViewTask;
	}

	public void onClick(View v)
	{
		Uri uri = EbookUtil.getTopUri(emptyViewTask.titlesListFragment.getActivity());
		EbookUtil.openBrowser(emptyViewTask.titlesListFragment.getActivity(), uri);
	}
}
