/*
 * Final launch step: unless the temporary bookshelf applies to multi-item content, it closes the
 * loading dialog and hands the activity to the BSView singleton.
 */
package jp.co.telteno.android.bsreader.custom;

import jp.co.telteno.android.bsreader.custom.constant.ControlSettings;
import jp.co.telteno.android.bsreader.mode3.exception.BSException;
import jp.co.telteno.android.bsreader.mode3.util.DialogUtil;

class ShowMainViewTask implements Runnable {
	
	final BSActivity activity;

	ShowMainViewTask(BSActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			if (ControlSettings.isShowTemporaryBookshelf) {
				if (activity.hasPluralContents()) {
					// With plural contents and the bookshelf enabled, the main view is not
					// attached here.
					return;
				}
			}
			if (ControlSettings.isShowPlayPrepareDialog) {
				if (BSActivity.loadingDialog != null) {
					BSActivity.loadingDialog.dismiss();
					BSActivity.loadingDialog = null;
				}
			}
			BSView.getInstance(activity).setMainActivity(activity);
		}
		catch (BSException be) {
			// A BSException from these steps is shown as an error dialog rather than thrown on.
			DialogUtil.createErrorDialog(activity.getApplicationContext(), be);
		}
	}
}
