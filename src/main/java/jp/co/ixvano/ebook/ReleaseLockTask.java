/*
 * Sets the launcher's locked flag back to false.
 */
package jp.co.ixvano.ebook;

class ReleaseLockTask implements Runnable {

    final EbookLauncher launcher;

    ReleaseLockTask(final EbookLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void run() {
        launcher.locked = false;
    }
}
