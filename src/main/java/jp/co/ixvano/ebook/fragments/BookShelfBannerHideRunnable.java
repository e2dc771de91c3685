/*
 * Hides the book shelf fragment's banner view as a task run later, using GONE so the banner stops
 * taking layout space.
 */
package jp.co.ixvano.ebook.fragments;

import android.view.View;

class BookShelfBannerHideRunnable implements Runnable
{
	final BookShelfMainFragment shelfFragment;

	BookShelfBannerHideRunnable(BookShelfMainFragment shelfFragment)
	{
		this.shelfFragment = shelfFragment;
	}

	public void run()
	{
		shelfFragment.mBannerView.setVisibility(View.GONE);
	}
}
