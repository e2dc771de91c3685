package jp.co.ixvano.ebook;

import android.view.ViewTreeObserver;

class LayoutOpenTask implements ViewTreeObserver.OnGlobalLayoutListener {
    final EbookLauncher launcher;
    final LauncherScreen screen;
    
    LayoutOpenTask(final EbookLauncher launcher, final LauncherScreen screen) {
        this.launcher = launcher;
        this.screen = screen;
    }
    
    /**
     * One-shot listener: the screen changes on the first layout pass, then the listener removes
     * itself so later passes don't switch state again.
     */
    @Override
    public void onGlobalLayout() {
        launcher.changeState(screen);
        launcher.mainFrame.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
