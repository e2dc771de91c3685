/*
 * Sets the launcher's paused flag to false; OpenBookShelfTask polls this flag.
 */
package jp.co.ixvano.ebook;

class ResetPausedFlagTask implements Runnable {

    final EbookLauncher launcher;

    ResetPausedFlagTask(final EbookLauncher launcher) {
        this.launcher = launcher;
    }
    
    @Override
    public void run() {
        launcher.paused = false;
    }
}
