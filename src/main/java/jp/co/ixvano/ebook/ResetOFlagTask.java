/*
 * Runnable that sets the launcher's errorDialogPosted flag back to false when it runs.
 */
package jp.co.ixvano.ebook;

class ResetOFlagTask implements Runnable {

    final EbookLauncher launcher;

    ResetOFlagTask(final EbookLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void run() {
        launcher.errorDialogPosted = false;
    }
}
