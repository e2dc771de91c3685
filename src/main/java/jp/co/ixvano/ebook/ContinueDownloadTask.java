package jp.co.ixvano.ebook;

import android.app.Dialog;
import android.support.v4.app.FragmentManager;

import jp.co.ixvano.ebook.fragments.ConfirmDownloadDialog;
import jp.co.ixvano.ebook.fragments.DownloadingDialog;

class ContinueDownloadTask implements Runnable {

    final EbookLauncher launcher;

    final FragmentManager fragmentManager;

    ContinueDownloadTask(final EbookLauncher launcher,
            final FragmentManager fragmentManager) {
        this.launcher = launcher;
        this.fragmentManager = fragmentManager;
    }

    /**
     * Restarts whichever download dialog is still on screen.
     */
    @Override
    public void run() {
        DownloadingDialog df = (DownloadingDialog)fragmentManager.findFragmentByTag("downloading_fragment");
        if (df != null) {
            Dialog d = df.getDialog();
            // A downloading dialog that exists but is not showing ends the whole task, so the
            // confirm dialog is not checked either.
            if (d == null || !d.isShowing()) {
                return;
            }
            df.show();
            df.continueDownload();
        }
        ConfirmDownloadDialog cdf = (ConfirmDownloadDialog)fragmentManager.findFragmentByTag("confirm_download_dialog");
        // The confirm dialog is resumed only while visible. This point is reached only when there
        // is no downloading dialog or it was showing.
        if (cdf != null) {
            Dialog d = cdf.getDialog();
            if (d != null && d.isShowing()) {
                cdf.show();
                cdf.processMultiDownload();
            }
        }
    }
}
