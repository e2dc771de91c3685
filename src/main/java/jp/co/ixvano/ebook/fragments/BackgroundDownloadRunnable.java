/*
 * run reads the dialog's mContentInfo and the activity given at construction, so the dialog's
 * content info must be set before the runnable runs.
 */
package jp.co.ixvano.ebook.fragments;

import android.app.Activity;
import android.content.Intent;
import java.util.List;
import jp.co.ixvano.ebook.DownloadQueueContract;
import jp.co.ixvano.ebook.DownloadRecord;
import jp.co.ixvano.ebook.DownloadService;
import jp.co.ixvano.ebook.EbookModel;

/**
 * DownloadingDialog's move to the background: queues the dialog's content and starts
 * DownloadService, unless the queue already holds that title and content.
 */
class BackgroundDownloadRunnable implements Runnable {
    final DownloadingDialog dialog;
    final Activity activity;

    BackgroundDownloadRunnable(DownloadingDialog downloadingDialog, Activity activity) {
        this.dialog = downloadingDialog;
        this.activity = activity;
    }

    @Override
    public void run() {
        List list = EbookModel.queryContentsByTitleAndItem(activity,
                dialog.mContentInfo.titleId, dialog.mContentInfo.contentId);
        // A null result counts the same as an empty list. Any existing row for the title and
        // content skips both the insert and the service start.
        if (list == null || list.size() <= 0) {
            DownloadRecord pendingRequest = DownloadRecord.fromRequest(activity, dialog.mContentInfo);
            EbookModel.updateValues(activity, DownloadQueueContract.CONTENT_URI, pendingRequest);
            // startService is called only when a row was just written.
            activity.startService(new Intent(activity, DownloadService.class));
        }
    }
}
