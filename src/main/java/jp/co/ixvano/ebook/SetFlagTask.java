/*
 * Reports loader completion to the launcher with the flag given at construction.
 */
package jp.co.ixvano.ebook;

class SetFlagTask implements Runnable {
    
    final EbookLauncher launcher;
    
    final boolean flag;
    
    SetFlagTask(final EbookLauncher launcher, final boolean flag) {
        this.launcher = launcher;
        this.flag = flag;
    }
    
    @Override
    public void run() {
        launcher.onLoaderFinished(flag);
    }
}
