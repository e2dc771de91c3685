/*
 * Runnable that, after IMEI registration succeeds, resumes the download dialogs still showing. A
 * showing downloading dialog continues its download, and a showing confirm dialog becomes
 * non-cancelable and processes its multi-download. Both are found by tag in the given fragment
 * manager and checked independently.
 */
package jp.co.ixvano.ebook;

import android.app.Dialog;
import android.support.v4.app.FragmentManager;

import jp.co.ixvano.ebook.fragments.ConfirmDownloadDialog;
import jp.co.ixvano.ebook.fragments.DownloadingDialog;
import jp.co.ixvano.ebook.util.DebugLog;

/**
 * IMEI登録成功後、表示中のダイアログの処理を再開する。
 * 
 * 
 */
class ImeiRegisterSuccessTask2 implements Runnable {
	final PreviewerActivity activity;
	final FragmentManager fragmentManager;

	ImeiRegisterSuccessTask2(PreviewerActivity activity, FragmentManager fragmentManager) {
		this.activity = activity;
		this.fragmentManager = fragmentManager;
	}

	@Override
	public void run() {
		DebugLog.verbose("PreviewerActivity", "onImeiRegisterSuccess2 handler.run");

		DownloadingDialog downloadingDialog = (DownloadingDialog) fragmentManager
				.findFragmentByTag("downloading_fragment");
		if (downloadingDialog != null) {
			Dialog dialog = downloadingDialog.getDialog();
			// A downloading dialog that exists but is not showing is skipped, and the confirm
			// dialog is still checked.
			if (dialog != null && dialog.isShowing()) {
				downloadingDialog.show();
				downloadingDialog.continueDownload();
			}
		}
		ConfirmDownloadDialog downloadDialog = (ConfirmDownloadDialog) fragmentManager
				.findFragmentByTag("confirm_download_dialog");
		if (downloadDialog != null) {
			Dialog dialog = downloadDialog.getDialog();
			if (dialog != null && dialog.isShowing()) {
				// Made non-cancelable before processing, so back or an outside touch cannot
				// dismiss it while the downloads run.
				downloadDialog.setCancelable(false);
				downloadDialog.show();
				downloadDialog.processMultiDownload();
			}
		}
	}
}
