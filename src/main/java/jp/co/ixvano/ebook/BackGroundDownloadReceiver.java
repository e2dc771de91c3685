/*
 * After the device boots, reports every download still in the download queue as failed and then
 * empties the queue. onReceive reads all queue records, looks up each one's contents row by its
 * contents ID, and posts a progress notification whose text is the download-failed string with the
 * progress bar cleared. The queue rows are deleted only after every record has been handled, so
 * the notifications are built from the queue as it stood at boot.
 */
package jp.co.ixvano.ebook;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import java.util.Iterator;
import java.util.List;

import jp.co.ixvano.ebook.util.DebugLog;
import jp.co.ixvano.ebook.widget.notification.ProgressNotificationBuilder;

/**
 *  端末再起動後にダウンロード中だった作品をダウンロード失敗とする処理実行用レシーバ<br>
 */
/**
 * Receiver executing processing to the downloading work before terminal
 * re-start as download failure.
 */
public class BackGroundDownloadReceiver extends BroadcastReceiver {

	private static final String tag = BackGroundDownloadReceiver.class
			.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            DebugLog.verbose(tag, "ACTION_BOOT_COMPLETED");
			ContentResolver cr = context.getContentResolver();
			// Null projection, selection and sort order mean every row of the download queue is
			// read, in the provider's default order.
			final Cursor c = cr.query(DownloadQueueContract.CONTENT_URI,
					null, null, null, null);
			List<DownloadRecord> queueList = DownloadRecord.listFromCursor(c);
			c.close();

            DebugLog.verbose(tag, "queueList:" + queueList.size());

            Iterator<DownloadRecord> it = queueList.iterator();

            while(it.hasNext()){
                DownloadRecord rec = it.next();

                String cid = String.valueOf(rec.contentId);

                // Looks up the contents rows for this record with the ID bound as a query
                // argument, so zero, one or several rows can come back and each matching one gets
                // its own notification.
                final Cursor co = cr.query(ContentsContract.CONTENT_URI, null,
                        "contents_id=?", new String[]{cid}, null);

                List<ContentItem> tmpItemList = ContentItem.fromCursor(co);
                co.close();

                Iterator<ContentItem> iterator = tmpItemList.iterator();

                while(iterator.hasNext()){
                    ContentItem contentItem = iterator.next();
                    if(contentItem.contentId.equals(rec.contentId)){
                        // ダウンロード失敗の通知を表示
                        final ProgressNotificationBuilder mProgressNotification = EbookUtil
                                .createProgressNotification(context, contentItem, true);
                        String downloadfail = context.getResources().getString(R.string.notification_download_fail);
                        // setProgress(0, 0, false) gives no progress value and turns off
                        // indeterminate mode, so the notification shows only the failure text.
                        mProgressNotification.setProgress(0, 0, false);
                        mProgressNotification.setContentText(downloadfail);
                        final NotificationManager mNoteManager = (NotificationManager) context
                                .getSystemService(Context.NOTIFICATION_SERVICE);

                        // The negated contents row ID is used as the notification ID, so a later
                        // notify with the same negated ID replaces this notification instead of
                        // adding another.
                        mNoteManager.notify(-(int) contentItem.id,
                                mProgressNotification.build());
                    }
                }
            }

            // Runs once, after the loop; deleting every queue row keeps the next boot from
            // reporting these same downloads again.
            EbookModel.deleteAll(context.getApplicationContext(), DownloadQueueContract.CONTENT_URI);
        }
    }
}
