/*
 * Starts DownloadService with the context held by the AddTitleRunnable that created this task,
 * after that task has queued a download record.
 */
package jp.co.ixvano.ebook;

import android.content.Intent;

class StartDownloadServiceRunnable implements Runnable {
    final AddTitleRunnable owner;

    StartDownloadServiceRunnable(final AddTitleRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.context.startService(new Intent(this.owner.context, DownloadService.class));
    }
}
