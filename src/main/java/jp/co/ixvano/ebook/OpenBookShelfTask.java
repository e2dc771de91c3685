package jp.co.ixvano.ebook;

import android.os.Bundle;

/**
 * 本棚を開くアクション実行用タスク.
 * 遷移中の場合、遷移が完了してから実行されるように遅延する.
 * 
 *
 */
class OpenBookShelfTask implements Runnable {

    final EbookLauncher launcher;

    final Bundle bundle;

    OpenBookShelfTask(final EbookLauncher launcher, final Bundle bundle) {
        this.launcher = launcher;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        // While a transition runs, this task reposts itself every 100 ms with no retry limit. It
        // keeps polling until paused clears.
        if (launcher.paused) {
            launcher.handler.postDelayed(this, 100);
        } else {
            launcher.changeState(LauncherScreen.BOOKSHELF_MAIN, bundle);
        }
    }
}
