/*
 * Resumes visible download dialogs, finding each one by its fragment tag. A showing downloading
 * dialog is shown again and its download continued. A showing confirm dialog is made
 * non-cancelable, shown, and its multi-download processed. Both dialogs are checked on every run,
 * so both can resume.
 */
package jp.co.ixvano.ebook;

import android.app.Dialog;
import android.support.v4.app.FragmentManager;

import jp.co.ixvano.ebook.fragments.ConfirmDownloadDialog;
import jp.co.ixvano.ebook.fragments.DownloadingDialog;
import jp.co.ixvano.ebook.util.DebugLog;

class ImeiRegisterSuccessTask implements Runnable {

    final EbookLauncher launcher;
    
    final FragmentManager fragmentManager;

    ImeiRegisterSuccessTask(final EbookLauncher launcher, final FragmentManager fragmentManager) {
        this.launcher = launcher;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void run() {
        DebugLog.debug(EbookLauncher.TAG, "onImeiRegisterSuccess2 handler.run");
        DownloadingDialog df = (DownloadingDialog)fragmentManager.findFragmentByTag("downloading_fragment");
        if (df != null) {
            Dialog d = df.getDialog();
            // A downloading dialog is resumed only while visible; the confirm dialog is
            // checked either way.
            if (d != null && d.isShowing()) {
                df.show();
                df.continueDownload();
            }
        }
        // Looked up even when the downloading dialog was found and resumed.
        ConfirmDownloadDialog cdf = (ConfirmDownloadDialog)fragmentManager.findFragmentByTag("confirm_download_dialog");
        if (cdf != null) {
            Dialog d = cdf.getDialog();
            if (d != null && d.isShowing()) {
                // Unlike the downloading dialog, the confirm dialog is made non-cancelable before
                // processing starts.
                cdf.setCancelable(false);
                cdf.show();
                cdf.processMultiDownload();
            }
        }
    }
    
    
}
