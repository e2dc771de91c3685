/*
 * Runs the launcher's back-press handling, then opens a browser at the URI that
 * EbookUtil.getTopUri returns for the launcher.
 */
package jp.co.ixvano.ebook;

import android.content.Context;

/**
 * back ボタン処理用タスク.
 *
 */
class BackPressTask implements Runnable {

    final EbookLauncher launcher;

    BackPressTask(final EbookLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void run() {
        // back イベントの処理
        launcher.onBackPressed();
        EbookUtil.openBrowser((Context) launcher, EbookUtil.getTopUri(launcher));
    }
}
