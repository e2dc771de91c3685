/*
 * Handles taps on book shelf grid cells. A cell whose tag is a TitleInfo opens that title's detail
 * shelf, and any open sort dialog is closed afterwards.
 */
package jp.co.ixvano.ebook.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;

import jp.co.ixvano.ebook.TitleInfo;

class BookShelfItemClickListener implements AdapterView.OnItemClickListener
{
	final BookShelfMainFragment shelfFragment;

	BookShelfItemClickListener(BookShelfMainFragment shelfFragment)
	{
		this.shelfFragment = shelfFragment;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Object object = view.getTag();
		if (object instanceof TitleInfo)
		{
			// The bundle is kept in the fragment's field as well as passed on, so the detail
			// request with its title id stays on the fragment after this call.
			shelfFragment.mDetailBundle = new Bundle();
			shelfFragment.mDetailBundle.putLong("title_id", ((TitleInfo) object).titleId);
			shelfFragment.showBookShelves(shelfFragment.mDetailBundle);
		}
		// The sort dialog is dismissed on every tap, including taps on cells whose tag is not a
		// TitleInfo, as long as the activity and fragment manager exist.
		FragmentActivity activity = shelfFragment.getActivity();
		if (activity != null)
		{
			FragmentManager fm = activity.getSupportFragmentManager();
			if (fm != null)
			{
				Fragment fragment = fm.findFragmentByTag("sort_dialog");
				if (fragment instanceof DialogFragment)
				{
					((DialogFragment) fragment).dismiss();
				}
			}
		}
	}
}
