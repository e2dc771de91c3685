/*
 * Runnable that, when run, pops the listener's activity back to the "VIEWER_MAIN" viewer state.
 */
package jp.co.telteno.android.bsreader.custom;

class ReturnToViewerRunnable implements Runnable {

	final ViewerMenuMoveListener listener;

	ReturnToViewerRunnable(ViewerMenuMoveListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.activity.popViewerToState("VIEWER_MAIN");
	}
}
