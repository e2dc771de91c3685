/*
 * Handles the bookmark dialog's positive and negative buttons by setting the right or left button
 * flag in the result bundle. The bundle is sent to the dialog's target fragment as a RESULT_OK
 * result, and the dialog is then dismissed.
 */
package jp.co.ixvano.ebook.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;

import jp.co.ixvano.ebook.ExtraKeys;

class BookmarkDialogOkClickListener implements DialogInterface.OnClickListener
{
	final BookmarkDialog bookmarkDialog;

	BookmarkDialogOkClickListener(BookmarkDialog bookmarkDialog)
	{
		this.bookmarkDialog = bookmarkDialog;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		// Any other button value adds no flag, but the result is still delivered and the dialog
		// dismissed.
		switch (which)
		{
		case DialogInterface.BUTTON_POSITIVE:
			bookmarkDialog.mResult.putBoolean(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, true);
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			bookmarkDialog.mResult.putBoolean(ExtraKeys.CUSTOM_DIALOG_LEFT_BTN, true);
			break;
		}
		// The target comes from the fragment's own target reference, not from a lookup by tag.
		Fragment targetFragment = bookmarkDialog.getTargetFragment();
		if (targetFragment != null)
		{
			Intent data = new Intent();
			data.putExtras(bookmarkDialog.mResult);
			targetFragment.onActivityResult(bookmarkDialog.mRequestCode, Activity.RESULT_OK, data);
		}
		bookmarkDialog.dismiss();
	}
}
