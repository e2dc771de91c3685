/*
 * Starts DownloadService with an explicit intent built from the task's context; OneBookSyncTask
 * posts this after queuing downloads.
 */
package jp.co.ixvano.ebook.api;

import android.content.Intent;

import jp.co.ixvano.ebook.DownloadService;

class StartDownloadServiceRunnable implements Runnable {
	final OneBookSyncTask task;

	StartDownloadServiceRunnable(OneBookSyncTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		final Intent intent = new Intent(task.getContext(), DownloadService.class);
		task.getContext().startService(intent);
	}
}
