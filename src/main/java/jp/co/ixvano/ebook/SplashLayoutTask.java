/*
 * One-shot layout listener that sets which launcher views show once the main frame lays out. It
 * either shows the bookshelf overlay or applies the usual per-screen visibility, then removes
 * itself from the main frame's tree observer.
 */
package jp.co.ixvano.ebook;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewTreeObserver;

class SplashLayoutTask implements ViewTreeObserver.OnGlobalLayoutListener {

    final EbookLauncher launcher;

    /**
     * A back stack entry, possibly null; only its name is read.
     */
    final FragmentManager.BackStackEntry fragmentManager;

    final LauncherScreen screen;

    SplashLayoutTask(final EbookLauncher launcher,
            final FragmentManager.BackStackEntry fragmentManager,
            final LauncherScreen screen) {
        this.launcher = launcher;
        this.fragmentManager = fragmentManager;
        this.screen = screen;
    }

    @Override
    public void onGlobalLayout() {
        // When the target is SPLASH and fragmentManager.getName() equals BOOKSHELF_MAIN's name, only the
        // overlay is shown; otherwise the frames are set for the screen.
        if (fragmentManager != null && screen == LauncherScreen.SPLASH
                && fragmentManager.getName().equals(LauncherScreen.BOOKSHELF_MAIN.name())) {
            final View overlay = launcher.findViewById(R.id.frag_bookshelf_overlay);
            overlay.setVisibility(View.VISIBLE);
        } else {
            launcher.updateViewVisibility(screen);
        }
        // Removal runs in both branches, so the work happens on the first layout pass only. The
        // listener must be registered on mainFrame's observer for this removal to apply.
        launcher.mainFrame.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
