/*
 * A Runnable whose run does nothing; it keeps a one-way cancel flag that isCancelled reports.
 */
package jp.co.ixvano.ebook;

public class CancellableTask implements Runnable {
	private boolean cancelled = false;

	public void run() {
	};

	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
