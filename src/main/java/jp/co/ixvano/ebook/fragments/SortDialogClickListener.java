/*
 * Handles taps on the sort dialog's options. It turns the tapped view id into the matching string
 * resource id and sends that under SORT_TYPE to a target fragment as a RESULT_OK result. It then
 * dismisses the dialog.
 */
package jp.co.ixvano.ebook.fragments;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.ExtraKeys;

class SortDialogClickListener implements View.OnClickListener
{
	final SortDialog sortDialog;

	SortDialogClickListener(SortDialog sortDialog)
	{
		this.sortDialog = sortDialog;
	}

	public void onClick(View v)
	{
		// An id that matches no case leaves the sort type at 0.
		int sortType = 0;
		switch (v.getId())
		{
		case R.id.sort_read:
			sortType = R.string.sort_read;
			break;
		case R.id.sort_date:
			sortType = R.string.sort_date;
			break;
		case R.id.sort_title:
			sortType = R.string.sort_title;
			break;
		case R.id.sort_author:
			sortType = R.string.sort_author;
			break;
		case R.id.content_saved:
			sortType = R.string.content_saved;
			break;
		}
		FragmentActivity activity = sortDialog.getActivity();
		if (activity == null)
		{
			// These early returns skip the dismiss, leaving the dialog open.
			return;
		}
		FragmentManager fm = activity.getSupportFragmentManager();
		if (fm == null)
		{
			return;
		}
		Fragment targetFragment = fm.findFragmentByTag(sortDialog.mTargetFragment);
		if (null == targetFragment)
		{
			// When no fragment carries the target tag, the dialog's parent fragment gets the
			// result instead, which covers a dialog nested inside another fragment.
			targetFragment = sortDialog.getParentFragment();
		}
		if (targetFragment != null)
		{
			Intent data = new Intent();
			data.putExtra(ExtraKeys.SORT_TYPE, sortType);
			targetFragment.onActivityResult(sortDialog.mRequestCode, Activity.RESULT_OK, data);
		}
		sortDialog.dismiss();
	}
}
