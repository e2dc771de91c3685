package jp.co.ixvano.ebook.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * Download broadcasts for the item DownloadingDialog shows: progress redraws the bar, a retry
 * hides the dialog behind the retry dialog, a cancel closes it, and a finished download goes on
 * to open the content (imeiSuccess with the finish flag set).
 */
class DownloadStatusReceiver extends BroadcastReceiver {
    final DownloadingDialog dialog;

    DownloadStatusReceiver(DownloadingDialog d) {
        dialog = d;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (dialog.mContentInfo == null
                || !dialog.mContentInfo.contentId.equals(intent.getStringExtra("item_id"))) {
            return;
        }
        String action = intent.getAction();
        View view = dialog.getView();
        if ("jp.co.ixvano.UPDATE_DOWNLOAD_START".equals(action)
                || "jp.co.ixvano.UPDATE_DOWNLOAD_PROGRESS".equals(action)) {
            if (view != null) {
                dialog.updateProgress(view);
            }
        } else if ("jp.co.ixvano.UPDATE_DOWNLOAD_RETRY".equals(action)) {
            dialog.hide();
        } else if ("jp.co.ixvano.UPDATE_DOWNLOAD_CANCELED".equals(action)) {
            if (dialog.isAdded()) {
                dialog.dismissAllowingStateLoss();
            }
        } else if ("jp.co.ixvano.UPDATE_DOWNLOAD_FINISHED".equals(action)) {
            if (view != null) {
                dialog.updateProgress(view);
            }
            dialog.mIsDownloadFinish = true;
            dialog.imeiSuccess();
        }
    }
}
