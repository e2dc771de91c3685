/*
 * Starts the bookshelf load, then shows the main bookshelf. An IllegalStateException from showing
 * is swallowed after the load has already started.
 */
package jp.co.ixvano.ebook;

class ResumeLauncherTask implements Runnable {

    final EbookLauncher launcher;

    ResumeLauncherTask(final EbookLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void run() {
        launcher.startBookShelfLoad();
        try {
            launcher.showBookShelfMain();
        } catch (java.lang.IllegalStateException ex) {
            // ignore
        }
    }
}
