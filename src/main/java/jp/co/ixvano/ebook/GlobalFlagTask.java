/*
 * Advances the launcher to its next state, passing true.
 */
package jp.co.ixvano.ebook;

class GlobalFlagTask implements Runnable {
    final EbookLauncher launcher;
    
    GlobalFlagTask(final EbookLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void run() {
        launcher.moveToNextState(true);
    }
}
