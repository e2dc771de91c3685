/*
 * After the grid filter finishes, rebuilds the empty view and makes the titles grid visible; the
 * filtered count is not used.
 */
package jp.co.ixvano.ebook.fragments;

import android.view.View;
import android.widget.Filter;

class TitlesGridFilterListener implements Filter.FilterListener
{
	final TitlesGridFragment titlesGridFragment;

	TitlesGridFilterListener(TitlesGridFragment titlesGridFragment)
	{
		this.titlesGridFragment = titlesGridFragment;
	}

	public void onFilterComplete(int count)
	{
		titlesGridFragment.setupEmptyView();
		if (titlesGridFragment.mGridView != null)
		{
			titlesGridFragment.mGridView.setVisibility(View.VISIBLE);
		}
	}
}
