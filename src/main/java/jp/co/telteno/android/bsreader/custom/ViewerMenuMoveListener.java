/*
 * While the activity shows the viewer menu, posts a return to the main viewer on the UI thread and
 * returns true; otherwise returns false.
 */
package jp.co.telteno.android.bsreader.custom;

class ViewerMenuMoveListener implements BSView.OnPageMoveListener {

	final BSActivity activity;

	ViewerMenuMoveListener(BSActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean startMovePage() {

		if (activity.mEbookBSHybridState==BSActivity.EbookBSHybridState.VIEWER_MENU) {
			activity.runOnUiThread(new ReturnToViewerRunnable(this));
			return true;
		}
		return false;
	}
}
