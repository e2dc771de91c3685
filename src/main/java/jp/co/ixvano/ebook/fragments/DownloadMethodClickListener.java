/*
 * Maps taps on the download method buttons to the dialog's selection code. The external button
 * gives 2, the internal button 1, and any other view 3.
 */
package jp.co.ixvano.ebook.fragments;

import android.view.View;

import jp.co.ixvano.ebook.R;

class DownloadMethodClickListener implements View.OnClickListener {

	final ConfirmDownloadDialog dialog;

	DownloadMethodClickListener(ConfirmDownloadDialog d) {
		dialog = d;
	}

	@Override
	public void onClick(View v) {
		// 2: external, 1: internal, 3: either
		if (v.getId() == R.id.btn_external)
			dialog.selectDownloadMethod(2);
		else if (v.getId() == R.id.btn_internal) {
			dialog.selectDownloadMethod(1);
		} else {
			dialog.selectDownloadMethod(3);
		}
	}

}
