/*
 * Runnable that sets the launcher's backPressedPending flag back to false when it runs.
 */
package jp.co.ixvano.ebook;

class ClearSFlagTask implements Runnable {

    final EbookLauncher launcher;

    ClearSFlagTask(final EbookLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void run() {
        launcher.backPressedPending = false;
    }
}
