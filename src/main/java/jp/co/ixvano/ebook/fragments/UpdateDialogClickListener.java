/*
 * Marks the update as cancelled on the launcher activity, when one is attached, and then always
 * dismisses the update dialog.
 */
package jp.co.ixvano.ebook.fragments;

import android.view.View;

import jp.co.ixvano.ebook.EbookLauncher;

class UpdateDialogClickListener implements View.OnClickListener
{
	final UpdateDialog updateDialog;

	UpdateDialogClickListener(UpdateDialog updateDialog)
	{
		this.updateDialog = updateDialog;
	}

	public void onClick(View v)
	{
		EbookLauncher activity = (EbookLauncher) updateDialog.getActivity();
		if (activity != null)
		{
			activity.setCancelUpdate();
		}
		updateDialog.dismiss();
	}
}
