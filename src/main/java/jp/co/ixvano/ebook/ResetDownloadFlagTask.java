/*
 * Runnable that sets the activity's retryScheduled flag back to false when it runs.
 */
package jp.co.ixvano.ebook;

/**
 * フラグをリセットする。
 * 
 */
class ResetDownloadFlagTask implements Runnable {
	final PreviewerActivity activity;

	ResetDownloadFlagTask(PreviewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.retryScheduled = false;
	}
}
