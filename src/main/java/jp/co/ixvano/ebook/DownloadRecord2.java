/*
 * Maps a download record between database rows and an object. putId writes the title, content,
 * date and user columns after the base id, and fromCursor reads rows back into records in cursor
 * order.
 */
package jp.co.ixvano.ebook;

import android.content.ContentValues;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * ダウンロード記録をDBに保存するクラス
 * 
 * 
 */
public class DownloadRecord2 extends TaskRecord {

	/**
	 * コンテンツID
	 */
	public String contentId;

	/**
	 * タイトルID
	 */
	public long titleId;

	/**
	 * ダウンロード時のユーザID
	 */
	public String userId;

	/**
	 * ダウンロードを行った日時
	 */
	public long downloadDate;

	@Override
	public void putId(ContentValues values) {
		// The base class writes its id first. The column names here must match the ones fromCursor
		// reads.
		super.putId(values);
		values.put("title_id", titleId);
		values.put("contents_id", contentId);
		values.put("dl_date", downloadDate);
		values.put("user_id", userId);
	}

	/**
	 * カーソル情報からリスト生成
	 * 
	 * @param cursor
	 *            入力元カーソル
	 * @return DownloadRecord2のリスト
	 */
	public static List fromCursor(Cursor cursor) {
		List list;
		// A null or empty cursor gives an empty list, not null.
		if ((cursor == null) || (cursor.getCount() == 0)) {
			list = new ArrayList<DownloadRecord2>();
		} else {
			list = new ArrayList<DownloadRecord2>();
			// Reading starts from the cursor's current position, so rows already passed are
			// skipped. The cursor is not closed here.
			while (cursor.moveToNext()) {
				DownloadRecord2 record = new DownloadRecord2();
				record.id = cursor.getLong(cursor.getColumnIndex("_id"));
				record.titleId = cursor.getLong(cursor.getColumnIndex("title_id"));
				record.contentId = cursor.getString(cursor.getColumnIndex("contents_id"));
				record.downloadDate = cursor.getLong(cursor.getColumnIndex("dl_date"));
				record.userId = cursor.getString(cursor.getColumnIndex("user_id"));
				list.add(record);
			}
		}
		return list;
	}

	@Override
	public String toString() {
		// downloadDate is used as milliseconds since the epoch and formatted in the default time
		// zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return new String("titleId=" + titleId + ", contentId=" + contentId + ", downloadDate="
				+ dateFormat.format(new Date(downloadDate)));
	}
}
