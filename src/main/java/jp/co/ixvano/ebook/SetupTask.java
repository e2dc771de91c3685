package jp.co.ixvano.ebook;

class SetupTask implements Runnable {
    final EbookLauncher launcher;
    
    SetupTask(final EbookLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void run() {
        // Each step runs on its own. An exception from either step is printed and does not
        // stop the other step.
        try {
            BookmarkMigrator.migrateAll(launcher);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            launcher.migrateBookmarks();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
