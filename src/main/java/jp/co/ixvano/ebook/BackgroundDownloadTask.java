/*
 * Queues a background download for one content item and starts the download service. It first
 * looks up existing queue rows for the item's title and content IDs. If any exist, nothing else
 * happens. Otherwise a DownloadRecord is built from the item, written to the download queue table,
 * and DownloadService is started.
 */
package jp.co.ixvano.ebook;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import java.util.List;

import jp.co.ixvano.ebook.util.DebugLog;

/**
 * バックグラウンド DL 処理用ラッパー.
 * コマンドキューに登録してサービスへ渡す.
 *
 */
class BackgroundDownloadTask implements Runnable {

    final EbookLauncher launcher;

    final FragmentActivity activity;

    final ContentItem params;

    BackgroundDownloadTask(final EbookLauncher launcher, final FragmentActivity activity,
            final ContentItem params) {
        this.launcher = launcher;
        this.activity = activity;
        this.params = params;
    }

    @Override
    public void run() {
        // キューの取得.
        List queue = EbookModel.queryContentsByTitleAndItem(activity, params.titleId, params.contentId);
        // A null result from the query is treated the same as an empty one, so the item is queued.
        if (queue != null && queue.size() > 0) {
            // キューが重複する場合は処理しない
            DebugLog.debug(EbookLauncher.TAG, "queue is not null and queue size > 0");
        } else {
            // キューに登録.
            DownloadRecord record = DownloadRecord.fromRequest(activity, params);
            DebugLog.debug(EbookLauncher.TAG, "startBackgroundDownload contentId: " + params.contentId);
            // The queue row is written before startService is called.
            EbookModel.updateValues(activity, DownloadQueueContract.CONTENT_URI, record);
            // サービス開始
            activity.startService(new Intent(activity, DownloadService.class));
        }
    }
}
