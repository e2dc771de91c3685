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
     * One-shot listener: on the first layout pass the launcher's frames are shown or hidden for
     * the screen, then the listener removes itself.
     */
    @Override
    public void onGlobalLayout() {
        launcher.updateViewVisibility(screen);
        launcher.mainFrame.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
