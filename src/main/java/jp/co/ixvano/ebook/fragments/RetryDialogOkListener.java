/*
 * Retry button handler that restarts the download in the foreground and then closes the retry
 * dialog.
 */
package jp.co.ixvano.ebook.fragments;

import android.view.View;

class RetryDialogOkListener implements android.view.View.OnClickListener {
    final DownloadRetryDialog dialog;

    RetryDialogOkListener(DownloadRetryDialog downloadRetryDialog) {
        dialog = downloadRetryDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.startForegroundDownload();
        dialog.dismiss();
    }
}
