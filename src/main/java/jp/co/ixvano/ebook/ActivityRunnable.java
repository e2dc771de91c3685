/*
 * Wraps an activity and a content item so that running it marks that item as read through
 * EbookUtil.markAsRead.
 */
package jp.co.ixvano.ebook;

import android.app.Activity;

final class ActivityRunnable implements Runnable {
    final Activity activity;
    final ContentItem item;

    ActivityRunnable(final Activity activity, final ContentItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run() {
        EbookUtil.markAsRead(this.activity, this.item);
    }
}
