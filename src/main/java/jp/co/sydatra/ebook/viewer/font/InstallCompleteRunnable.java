/*
 * Reports success, then clears sThread, so an installFonts call made inside the callback still
 * returns false.
 */
package jp.co.sydatra.ebook.viewer.font;

class InstallCompleteRunnable implements Runnable {

    final FontCopyTask copyTask;

    InstallCompleteRunnable(FontCopyTask copyTask) {
        this.copyTask = copyTask;
    }

    @Override
    public void run() {
        copyTask.callback.onFontInstallComplete();
        FontInstaller.sThread = null;
    }

}
