/*
 * Runnable that resumes the download dialogs still showing in the given fragment manager. A
 * showing downloading dialog continues its download, and a showing confirm dialog becomes
 * non-cancelable and processes its multi-download. Each dialog is found by tag and checked on its
 * own, so both can resume in one run.
 */
package jp.co.ixvano.ebook;

import android.app.Dialog;
import android.support.v4.app.FragmentManager;

import jp.co.ixvano.ebook.fragments.ConfirmDownloadDialog;
import jp.co.ixvano.ebook.fragments.DownloadingDialog;

/**
 * 表示中のダウンローディングダイアログ、あるいは確認ダイアログの処理を再開する。
 * 
 * 
 */
class ResumeDownloadTask implements Runnable {
	final PreviewerActivity activity;
	final FragmentManager fragmentManager;

	ResumeDownloadTask(PreviewerActivity activity, FragmentManager fragmentManager) {
		this.activity = activity;
		this.fragmentManager = fragmentManager;
	}

	@Override
	public void run() {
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
				// Made non-cancelable first, so back or an outside touch cannot dismiss it while
				// the downloads run.
				downloadDialog.setCancelable(false);
				downloadDialog.show();
				downloadDialog.processMultiDownload();
			}
		}
	}
}
