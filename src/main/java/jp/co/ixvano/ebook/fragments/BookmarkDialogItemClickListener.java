/*
 * Handles taps on buttons inside the bookmark dialog. When the dialog names a target fragment by
 * tag, the tapped view's id is added to the dialog's result bundle. That bundle is then delivered
 * to the fragment through onActivityResult with RESULT_OK and the dialog's request code.
 */
package jp.co.ixvano.ebook.fragments;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import jp.co.ixvano.ebook.ExtraKeys;

class BookmarkDialogItemClickListener implements View.OnClickListener
{
	final BookmarkDialog bookmarkDialog;

	BookmarkDialogItemClickListener(BookmarkDialog bookmarkDialog)
	{
		this.bookmarkDialog = bookmarkDialog;
	}

	public void onClick(View v)
	{
		if (bookmarkDialog.mTargetFragment != null)
		{
			FragmentActivity activity = bookmarkDialog.getActivity();
			if (activity == null)
			{
				// These early returns skip the dismiss at the end, so the dialog stays open when
				// the activity or its fragment manager is missing.
				return;
			}
			FragmentManager fm = activity.getSupportFragmentManager();
			if (fm == null)
			{
				return;
			}
			Fragment targetFragment = fm.findFragmentByTag(bookmarkDialog.mTargetFragment);
			if (targetFragment != null)
			{
				bookmarkDialog.mResult.putInt(ExtraKeys.CUSTOM_DIALOG_INNER_BUTTON, v.getId());
				Intent data = new Intent();
				data.putExtras(bookmarkDialog.mResult);
				targetFragment.onActivityResult(bookmarkDialog.mRequestCode, Activity.RESULT_OK, data);
			}
		}
		// Reached when no target tag is set or the lookup finished, including when no fragment has
		// that tag.
		bookmarkDialog.dismiss();
	}
}
