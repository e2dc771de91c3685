/*
 * Refreshes whatever the book shelf currently shows, as a task run later. In detail mode it
 * reloads the child contents fragment from its last arguments. In any other mode it replaces the
 * title adapter's items with the model's titles and notifies the adapter.
 */
package jp.co.ixvano.ebook.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import jp.co.ixvano.ebook.BookshelfItemAdapter;
import jp.co.ixvano.ebook.EbookModel;

class BookShelfRefreshRunnable implements Runnable
{
	final BookShelfMainFragment shelfFragment;

	final EbookModel appController;

	BookShelfRefreshRunnable(BookShelfMainFragment shelfFragment, EbookModel appController)
	{
		this.shelfFragment = shelfFragment;
		this.appController = appController;
	}

	public void run()
	{
		if (shelfFragment.mBookShelfMode == BookShelfMainFragment.BookShelfMode.DETAIL)
		{
			FragmentManager fm = shelfFragment.getChildFragmentManager();
			if (fm != null)
			{
				ContentsDetailFragment contentsFragment = (ContentsDetailFragment) fm.findFragmentByTag("detail_contents_fragment");
				if (contentsFragment != null)
				{
					// Working on a copy means removing contents_id leaves the Bundle returned by
					// getLastArguments untouched.
					Bundle bundle = new Bundle(contentsFragment.getLastArguments());
					bundle.remove("contents_id");
					contentsFragment.updateAdapter(bundle);
				}
			}
		}
		else
		{
			BookshelfItemAdapter adapter = shelfFragment.getBookshelfTitleAdapter();
			if (adapter != null)
			{
				adapter.setItems(appController.getTitlesWithItems());
				adapter.notifyDataSetChanged();
			}
		}
	}
}
