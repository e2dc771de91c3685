/*
 * Saves the reader's unread and automatic bookmarks on a timer, and posts itself again on the
 * fragment's handler after each save.
 */
package jp.co.ixvano.ebook.viewer;

import jp.co.ixvano.ebook.util.DebugLog;

class AutoSaveRunnable implements Runnable {
    final SharpXmdfMainFragment fragment;

    AutoSaveRunnable(SharpXmdfMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Reschedules itself until the next content is opened
        if (!this.fragment.isopenNextContent) {
            this.fragment.saveUnreadBookmark();
            this.fragment.saveAutoBookmark(true);
            // The repost happens only inside the check, so the loop ends on the first run after
            // isopenNextContent is set.
            this.fragment.autoSaveHandler.postDelayed(this, this.fragment.autoSaveInterval);
            DebugLog.verbose(SharpXmdfMainFragment.TAG, "saved bookmark.(auto)");
        }
    }
}
