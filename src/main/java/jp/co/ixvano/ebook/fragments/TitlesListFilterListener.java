/*
 * After the list filter finishes, posts the fragment's empty-view setup task, restores a saved
 * scroll position once and shows the list.
 */
package jp.co.ixvano.ebook.fragments;

import android.view.View;
import android.widget.Filter;

class TitlesListFilterListener implements Filter.FilterListener
{
	final TitlesListFragment titlesListFragment;

	TitlesListFilterListener(TitlesListFragment titlesListFragment)
	{
		this.titlesListFragment = titlesListFragment;
	}

	public void onFilterComplete(int count)
	{
		if (titlesListFragment.mListView != null)
		{
			titlesListFragment.mListView.post(titlesListFragment.mSetupListEmptyCmd);
			if (titlesListFragment.mPosition != -1)
			{
				titlesListFragment.mListView.setSelectionFromTop(titlesListFragment.mPosition, titlesListFragment.mOffset);
				// Resetting to -1 stops later filters from jumping back. For example, position 12
				// with offset 30 puts item 12 thirty pixels below the list's top.
				titlesListFragment.mPosition = -1;
			}
			titlesListFragment.mListView.setVisibility(View.VISIBLE);
		}
	}
}
