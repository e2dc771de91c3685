/*
 * Shows a dialog with the default title, the exception's message and a close button that only
 * dismisses it; DialogUtil.createErrorDialog runs it on the UI thread, and both fields are fixed
 * at construction.
 */
package jp.co.telteno.android.bsreader.mode3.util;

import android.app.AlertDialog;
import android.content.Context;

import jp.co.ixvano.ebook.R;

final class ErrorDialogRunnable implements Runnable
{
	final Context context;
	final Exception error;

	ErrorDialogRunnable(final Context context,
						final Exception error) {
		this.context = context;
		this.error = error;
	}

	public void run() {
		new AlertDialog.Builder(context)
			.setTitle(R.string.dialog_title_defalut)
			.setMessage(error.getMessage())
			.setPositiveButton(R.string.dialog_button_close, null)
		.setOnKeyListener(new ErrorDialogKeyListener(this))
			.show();
	}
};
