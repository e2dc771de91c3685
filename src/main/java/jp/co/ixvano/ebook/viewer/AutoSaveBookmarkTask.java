/*
 * Saves the auto and unread bookmarks of a HyBookMainFragment, then re-posts itself on that
 * fragment's autoSaveHandler. Each run therefore schedules the next one after autoSaveInterval.
 */
package jp.co.ixvano.ebook.viewer;

import jp.co.ixvano.ebook.util.DebugLog;

/**
 * 定期的にブックマークを保存するタスク.
 */
class AutoSaveBookmarkTask implements Runnable {
    final HyBookMainFragment bookFragment;

    AutoSaveBookmarkTask(final HyBookMainFragment bookFragment) {
        this.bookFragment = bookFragment;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {
        this.bookFragment.saveAutoBookmark();
        this.bookFragment.saveUnreadBookmark();
        this.bookFragment.autoSaveHandler.postDelayed(this, this.bookFragment.autoSaveInterval);

        DebugLog.verbose(HyBookMainFragment.TAG, "saved bookmark.(auto)");
    }
}
