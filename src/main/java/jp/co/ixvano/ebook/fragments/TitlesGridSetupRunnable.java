/*
 * Rebuilds the titles grid's empty view when run, so the rebuild can be posted to happen later.
 */
package jp.co.ixvano.ebook.fragments;

class TitlesGridSetupRunnable implements Runnable
{
	final TitlesGridFragment titlesGridFragment;

	TitlesGridSetupRunnable(TitlesGridFragment titlesGridFragment)
	{
		this.titlesGridFragment = titlesGridFragment;
	}

	public void run()
	{
		titlesGridFragment.setupEmptyView();
	}
}
