/*
 * Queues a content item for download when no stored content row matches its title and content ids,
 * then posts a second task to the database thread that starts the download service.
 */
package jp.co.ixvano.ebook;

import android.content.Context;

import java.util.List;

final class AddTitleRunnable implements Runnable {
    final Context context;
    final ContentItem item;

    AddTitleRunnable(Context context, ContentItem item) {
        this.context = context;
        this.item = item;
    }

    @Override
    public void run() {
        List list = EbookModel.queryContentsByTitleAndItem(this.context, this.item.titleId, this.item.contentId);
        // A null or empty query result means the item is not stored yet; an existing match skips
        // both the queue write and the service start.
        if (list == null || list.size() <= 0) {
            final DownloadRecord rec = DownloadRecord.fromRequest(this.context, this.item);
            EbookModel.updateValues(this.context, DownloadQueueContract.CONTENT_URI, rec);
            EbookModel.postToDatabaseThread(new StartDownloadServiceRunnable(this));
        }
    }
}
