/*
 * Forwards an updated recommendation image for a title to the main bookshelf fragment. It gets the
 * launcher's support fragment manager, finds the fragment by tag and calls onUpdateRecommendsImage
 * with the title id, image path and refresh flag. If the manager or the fragment is missing,
 * nothing happens.
 */
package jp.co.ixvano.ebook;

import android.support.v4.app.FragmentManager;

import jp.co.ixvano.ebook.fragments.BookShelfMainFragment;

/**
 * おすすめコンテンツの画像更新を行うタスク.
 *
 */
class UpdateRecommendsTask implements Runnable {

    final EbookLauncher launcher;

    final long titleId;

    final String imagePath;

    final boolean refresh;

    UpdateRecommendsTask(final EbookLauncher launcher, final long titleId, final String imagePath, final boolean refresh) {
        this.launcher = launcher;
        this.titleId = titleId;
        this.imagePath = imagePath;
        this.refresh = refresh;
    }

    @Override
    public void run() {
        FragmentManager fm = launcher.getSupportFragmentManager();
        if (fm != null) {
            BookShelfMainFragment f = (BookShelfMainFragment)fm.findFragmentByTag("main_bookshelf_fragment");
            if (f != null) {
                f.onUpdateRecommendsImage(titleId, imagePath, refresh);
            }
        }
    }
}
