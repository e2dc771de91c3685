/*
 * Passes the bundle to the main bookshelf fragment, found by its tag, so it shows its shelves. If
 * no such fragment is attached, the task does nothing.
 */
package jp.co.ixvano.ebook;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import jp.co.ixvano.ebook.fragments.BookShelfMainFragment;

class ShowBookShelfTask implements Runnable {

    final EbookLauncher launcher;

    final FragmentManager fragmentManager;

    final Bundle bundle;

    ShowBookShelfTask(final EbookLauncher launcher, final FragmentManager fragmentManager,
            final Bundle bundle) {
        this.launcher = launcher;
        this.fragmentManager = fragmentManager;
        this.bundle = bundle;
    }
    
    @Override
    public void run() {
        // The tag must match the one the fragment was added under, or the lookup returns null.
        BookShelfMainFragment f = (BookShelfMainFragment)fragmentManager.findFragmentByTag("main_bookshelf_fragment");
        if (f != null) {
            f.showBookShelves(bundle);
        }
    }
}
