/*
 * Cancels the download shown in the downloading dialog. It marks the cancel as coming from the
 * button, asks DownloadService to cancel the content and removes its notification, and stops any
 * foreground download. It then clears the item's progress and calls retryImeiVerification on the
 * model. Finally it dismisses the dialog and, for a foreground download, clears the model's
 * secondary content. A hosting previewer is finished, and both navigation flags are reset to
 * false.
 */
package jp.co.ixvano.ebook.fragments;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import jp.co.ixvano.ebook.DownloadService;
import jp.co.ixvano.ebook.EbookModel;
import jp.co.ixvano.ebook.PreferenceStore;
import jp.co.ixvano.ebook.PreviewerActivity;
import jp.co.ixvano.ebook.util.DebugLog;

class DownloadingCancelListener implements android.view.View.OnClickListener {
    final DownloadingDialog dialog;
    final EbookModel model;

    DownloadingCancelListener(DownloadingDialog downloadingDialog, EbookModel downloadManager) {
        dialog = downloadingDialog;
        model = downloadManager;
    }

    @Override
    public void onClick(View v) {
        // The flag is set first, so it is already true when the dialog is dismissed further down.
        dialog.mCancelBtnClicked = true;
        // notification bar上のiconのcancel
        if (dialog.mContentInfo != null) {
            Intent cancelIntent = new Intent(dialog.getActivity(),
                    DownloadService.class);
            // DownloadService receives the content id in the id_content_cancel extra to know which
            // download to stop.
            cancelIntent.putExtra("id_content_cancel",
                    dialog.mContentInfo.contentId);
            dialog.getActivity().startService(cancelIntent);
            NotificationManager notificationManager = (NotificationManager) dialog
                    .getActivity().getSystemService(
                            Context.NOTIFICATION_SERVICE);
            // The notification id is the item's long id cast to int, so only its low 32 bits are
            // used.
            notificationManager.cancel((int) dialog.mContentInfo.id);
        }

        if (EbookModel.getForegroundDownloadItem() != null) {
            EbookModel.cancelForegroundDownload(false);
        }
        if (dialog.mContentInfo != null) {
            DebugLog.verbose(DownloadingDialog.TAG, "onViewCreated");
            dialog.mContentInfo.clearProgress();
        }
        model.retryImeiVerification();
        if (dialog.getDialog() != null && dialog.getDialog().isShowing()) {
            dialog.getDialog().dismiss();
        }
        // Secondary content is cleared only when the dialog was showing a foreground download.
        if (dialog.mIsInForegroundDownload) {
            model.setSecondaryContent(null);
        }

        FragmentActivity activity = dialog.getActivity();
        if (activity != null && activity instanceof PreviewerActivity) {
            activity.finish();
        }
        
        // Both flags are reset whatever the host is, whereas the background button sets
        // back_to_app to true.
        PreferenceStore.putBoolean("back_to_app", false);
        PreferenceStore.putBoolean("app_to_bookshelf_main", false);
    }
}
