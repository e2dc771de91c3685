/*
 * Rebuilds the empty-list view of the titles list. It first detaches the empty view from the list
 * and clears it. Only when the adapter has no items is the view shown again, filled with the
 * adapter's empty layout and added back as a list header.
 */
package jp.co.ixvano.ebook.fragments;

import android.view.LayoutInflater;
import android.view.View;

import jp.co.ixvano.ebook.R;

class TitlesListEmptyViewRunnable implements Runnable
{
	final TitlesListFragment titlesListFragment;

	TitlesListEmptyViewRunnable(TitlesListFragment titlesListFragment)
	{
		this.titlesListFragment = titlesListFragment;
	}

	public void run()
	{
		// Nothing is done until the empty view, adapter, list and activity all exist.
		if ((titlesListFragment.mEmptyView == null) || (titlesListFragment.mListAdapter == null) || (titlesListFragment.mListView == null) || (titlesListFragment.getActivity() == null))
		{
			return;
		}
		try
		{
			// An exception from removing the header is ignored, so the rebuild still goes on.
			titlesListFragment.mListView.removeHeaderView(titlesListFragment.mEmptyView);
		}
		catch (Exception e)
		{
		}
		titlesListFragment.mEmptyView.setVisibility(View.GONE);
		int count = titlesListFragment.mListAdapter.getCount();
		titlesListFragment.mEmptyView.removeAllViews();
		if (count == 0)
		{
			titlesListFragment.mEmptyView.setVisibility(View.VISIBLE);
			int layoutId = titlesListFragment.mListAdapter.getEmptyLayoutId();
			// A layout id of 0 or less leaves the shown container empty, though it is still added
			// as a header.
			if (layoutId > 0)
			{
				LayoutInflater inflater = titlesListFragment.getLayoutInflater(null);
				View view = inflater.inflate(layoutId, titlesListFragment.mEmptyView);
				if (view.findViewById(R.id.empty_link) != null)
				{
					view.findViewById(R.id.empty_link).setOnClickListener(new TitlesListEmptyLinkClickListener(this));
				}
			}

			try
			{
				titlesListFragment.mListView.addHeaderView(titlesListFragment.mEmptyView);
			}
			catch (Exception e)
			{
			}
		}
	}
}
