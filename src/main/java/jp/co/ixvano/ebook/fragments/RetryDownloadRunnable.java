/*
 * Queues a retry of the dialog's content. If the download queue holds no record for this title and
 * item, it writes one built from the item and starts DownloadService to work through the queue.
 */
package jp.co.ixvano.ebook.fragments;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import jp.co.ixvano.ebook.DownloadQueueContract;
import jp.co.ixvano.ebook.DownloadRecord;
import jp.co.ixvano.ebook.DownloadService;
import jp.co.ixvano.ebook.EbookModel;

class RetryDownloadRunnable implements Runnable {
    final DownloadRetryDialog dialog;
    final Activity activity;
    
    RetryDownloadRunnable(DownloadRetryDialog downloadRetryDialog,
            Activity activity) {
        this.dialog = downloadRetryDialog;
        this.activity = activity;
    }

    @Override
    public void run() {
        // duplicatedRequestが以前にInsertされた場合次のinsertをしない
        List list = EbookModel.queryContentsByTitleAndItem(activity,
                dialog.mContentInfo.titleId, dialog.mContentInfo.contentId);
        // A null or empty query result means no record exists. When one exists, nothing is written
        // and the service is not started.
        if (list == null || list.size() <= 0) {
            DownloadRecord pendingRequest = DownloadRecord
                    .fromRequest(activity, dialog.mContentInfo);
            EbookModel.updateValues(activity,
                    DownloadQueueContract.CONTENT_URI, pendingRequest);
            Intent service = new Intent(activity, DownloadService.class);
            activity.startService(service);
        }
    }
}
