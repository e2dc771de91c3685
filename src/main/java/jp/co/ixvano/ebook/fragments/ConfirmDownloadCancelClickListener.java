/*
 * Handles the cancel button of the download confirmation dialog. It finishes the activity when
 * that is a PreviewerActivity, and removes the dialog found by its tag. It then clears the
 * back_to_app and app_to_bookshelf_main preference flags.
 */
package jp.co.ixvano.ebook.fragments;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import jp.co.ixvano.ebook.PreviewerActivity;
import jp.co.ixvano.ebook.PreferenceStore;

class ConfirmDownloadCancelClickListener implements View.OnClickListener
{
	final ConfirmDownloadDialog confirmDownloadDialog;

	ConfirmDownloadCancelClickListener(ConfirmDownloadDialog confirmDownloadDialog)
	{
		this.confirmDownloadDialog = confirmDownloadDialog;
	}

	public void onClick(View v)
	{
		FragmentActivity activity = confirmDownloadDialog.getActivity();
		if ((activity != null) && (activity instanceof PreviewerActivity))
		{
			activity.finish();
		}
		if (activity != null)
		{
			FragmentManager fm = activity.getSupportFragmentManager();
			ConfirmDownloadDialog fragment = (ConfirmDownloadDialog) fm.findFragmentByTag("confirm_download_dialog");
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.remove(fragment);
			// commitAllowingStateLoss lets the removal go through even after the activity has
			// saved its state, but that change is then not kept in the saved state.
			transaction.commitAllowingStateLoss();
		}
		// Both flags are cleared even when no activity is attached.
		PreferenceStore.putBoolean("back_to_app", false);
		PreferenceStore.putBoolean("app_to_bookshelf_main", false);
	}
}
