/*
 * Passes the task's exception to the failure callback, then clears sThread, so installFonts called
 * inside that callback still returns false.
 */
package jp.co.sydatra.ebook.viewer.font;

class InstallFailureRunnable implements Runnable {

    final FontCopyTask copyTask;
    final Exception e;

    InstallFailureRunnable(FontCopyTask copyTask, Exception e) {
        this.copyTask = copyTask;
        this.e = e;
    }

    @Override
    public void run() {
        copyTask.callback.onFontInstallFailed(e);
        FontInstaller.sThread = null;
    }

}
