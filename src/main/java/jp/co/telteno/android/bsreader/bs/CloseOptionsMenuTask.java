/*
 * Runnable that closes the options menu of the canvas's context, which must be an Activity.
 */
package jp.co.telteno.android.bsreader.bs;

import android.app.Activity;

class CloseOptionsMenuTask implements Runnable {
	final AbstractBSCanvas canvas;
	CloseOptionsMenuTask(AbstractBSCanvas canvas) {
		this.canvas = canvas;
	}
	@Override
	public void run() {
		((Activity)canvas.getContext()).closeOptionsMenu();
	}
}
