/*
 * Holds download counters for one item and copies them onto a ProgressBar. An enabled bar with no
 * progress yet is shown as indeterminate; otherwise the bar shows progress against max.
 */
package jp.co.ixvano.ebook;

import android.widget.ProgressBar;

import jp.co.ixvano.ebook.widget.notification.ProgressNotificationBuilder;

public class DownloadProgress {
	final ContentItem item;

	public ProgressNotificationBuilder progressView;
	public boolean disabled;
	public int progress;
	public int speed;
	public int max;
	public int retryCount;

	public DownloadProgress(ContentItem item) {
		this.item = item;
		progressView = null;
		disabled = false;
		progress = 0;
		speed = 0;
		max = 0;
		retryCount = 0;
	}

	public void applyTo(ProgressBar progressBar) {
		// A disabled item with progress 0 instead gets a determinate, disabled bar at 0 of 0.
		if (progress == 0 && !disabled) {
			progressBar.setIndeterminate(true);
		} else {
			progressBar.setIndeterminate(false);
			progressBar.setEnabled(!disabled);
			if (progress == 0) {
				progressBar.setMax(0);
				progressBar.setProgress(0);
			} else {
				progressBar.setMax(max);
				progressBar.setProgress(progress);
			}
		}
	}
}
