/*
 * Cancels the download behind the retry dialog. It follows the same steps as the downloading
 * dialog's cancel button but sets no cancel flag and leaves the navigation preferences untouched.
 * The steps are: cancel in the service, remove the notification, stop the foreground download and
 * clear progress. It then calls retryImeiVerification, dismisses the dialog, resets the secondary
 * content for a foreground download and finishes a hosting previewer.
 */
package jp.co.ixvano.ebook.fragments;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import jp.co.ixvano.ebook.DownloadService;
import jp.co.ixvano.ebook.EbookModel;
import jp.co.ixvano.ebook.PreviewerActivity;

class RetryDialogCancelListener implements android.view.View.OnClickListener {
    final DownloadRetryDialog dialog;
    final EbookModel model;

    RetryDialogCancelListener(DownloadRetryDialog downloadRetryDialog,
            EbookModel downloadManager) {
        this.dialog = downloadRetryDialog;
        this.model = downloadManager;
    }

    @Override
    public void onClick(View v) {
        // notification bar上のiconのcancel
        if (dialog.mContentInfo != null) {
            // DownloadService is started with the content id in the id_content_cancel extra so it
            // knows which download to stop.
            Intent cancelIntent = new Intent(dialog.getActivity(),
                    DownloadService.class);
            cancelIntent.putExtra(
                    "id_content_cancel",
                    dialog.mContentInfo.contentId);
            dialog.getActivity().startService(cancelIntent);
            NotificationManager notificationManager = (NotificationManager) dialog
                    .getActivity().getSystemService(
                            Context.NOTIFICATION_SERVICE);
            // The notification is keyed by the item's id cast to int, keeping only its low 32
            // bits.
            notificationManager
                    .cancel((int) dialog.mContentInfo.id);
        }
        // The foreground download is stopped with false, and only when a foreground item exists.
        if (EbookModel.getForegroundDownloadItem() != null) {
            EbookModel.cancelForegroundDownload(false);
        }
        if (dialog.mContentInfo != null) {
            dialog.mContentInfo.clearProgress();
        }
        model.retryImeiVerification();
        if (dialog.getDialog() != null && dialog.getDialog().isShowing()) {
            dialog.getDialog().dismiss();
        }
        // Secondary content is cleared only when the retry concerned a foreground download.
        if (dialog.mIsInForegroundDownload) {
            model.setSecondaryContent(null);
        }

        FragmentActivity activity = dialog.getActivity();
        if (activity != null && activity instanceof PreviewerActivity) {
            activity.finish();
        }
    }
}
