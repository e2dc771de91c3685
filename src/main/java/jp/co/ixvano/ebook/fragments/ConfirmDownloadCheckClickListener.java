/*
 * Flips the selected state of the save-download-method check view on each click, and copies the
 * new state into the confirmation dialog's field.
 */
package jp.co.ixvano.ebook.fragments;

import android.view.View;

class ConfirmDownloadCheckClickListener implements View.OnClickListener
{
	final ConfirmDownloadDialog confirmDownloadDialog;

	ConfirmDownloadCheckClickListener(ConfirmDownloadDialog confirmDownloadDialog)
	{
		this.confirmDownloadDialog = confirmDownloadDialog;
	}

	public void onClick(View v)
	{
		boolean checked;
		if (!v.isSelected())
		{
			checked = true;
		}
		else
		{
			checked = false;
		}
		v.setSelected(checked);
		confirmDownloadDialog.mIsSaveDownloadMethodChecked = checked;
	}
}
