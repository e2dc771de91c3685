/*
 * When a dialog is cancelled, the activity's current viewer state is applied again through
 * showViewerState, so the screen returns to that state.
 */
package jp.co.ixvano.ebook;

import android.content.DialogInterface;

/**
 * ダイアログ-キャンセル時の処理
 * 
 * 
 */
class CancelDialogListener implements DialogInterface.OnCancelListener {
	final SharpXmdfActivity activity;

	CancelDialogListener(SharpXmdfActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.showViewerState(activity.viewerState);
	}
}
