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
            // A downloading dialog is resumed only while visible; the confirm dialog is
            // checked either way.
            if (d != null && d.isShowing()) {
                df.show();
                df.continueDownload();
            }
        }
        ConfirmDownloadDialog cdf = (ConfirmDownloadDialog)fragmentManager.findFragmentByTag("confirm_download_dialog");
        // The confirm dialog is resumed only while visible. This point is reached whether or not
        // a downloading dialog was resumed.
        if (cdf != null) {
            Dialog d = cdf.getDialog();
            if (d != null && d.isShowing()) {
                cdf.show();
                cdf.processMultiDownload();
            }
        }
    }
}
