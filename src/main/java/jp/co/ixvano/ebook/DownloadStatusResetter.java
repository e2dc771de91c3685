/*
 * Runnable that puts every download queue row back into the waiting status. It writes only rows
 * whose status differs, so rows already waiting are not counted as updated.
 */
package jp.co.ixvano.ebook;

import android.content.ContentResolver;
import android.content.ContentValues;

/**
 * ダウンロード状態初期化タスク.
 */
final class DownloadStatusResetter implements Runnable {

    final ContentResolver resolver;

    /**
     * コンストラクタ.
     * @param resolver resolver
     */
    DownloadStatusResetter(final ContentResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public void run() {
        final ContentValues values = new ContentValues();
        DownloadRecord.setDownloadStatus(values, DownloadQueueContract.STATUS_WAITING);
        // The waiting status is passed as the single selection argument as a string, filling the
        // one placeholder in "dl_status!=?".
        resolver.update(DownloadQueueContract.CONTENT_URI, values, "dl_status!=?",
                new String[] { String.valueOf(DownloadQueueContract.STATUS_WAITING) });
    }
}
