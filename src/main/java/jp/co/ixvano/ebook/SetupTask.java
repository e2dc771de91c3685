package jp.co.ixvano.ebook;

class SetupTask implements Runnable {
    final EbookLauncher launcher;
    
    SetupTask(final EbookLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void run() {
        // Any exception from either step is swallowed. If migrateAll throws, migrateBookmarks is
        // skipped.
        try {
            BookmarkMigrator.migrateAll(launcher);
            launcher.migrateBookmarks();
        } catch (Exception e) {
            // ignore
        }
    }
}
