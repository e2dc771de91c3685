/*
 * Represents one content item of a title and moves it between three forms: a server JSON object
 * (fromJson), a database row (fromCursor to read, putId to write) and an in-memory record that
 * copyFrom refreshes from newer data. Database dates are stored as text in the pattern yyyy/MM/dd
 * HH:mm:ss, which fromCursor parses and putId formats, so the two patterns must stay identical.
 * Identity in equals and hashCode rests on contentId alone. A DownloadProgress can be attached
 * lazily while an item downloads and cleared afterwards.
 */
package jp.co.ixvano.ebook;

import android.content.ContentValues;
import android.database.Cursor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.ixvano.ebook.log.Logger;
import jp.co.ixvano.ebook.util.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentItem extends TaskRecord {
	private static final String LOG_TAG = ContentItem.class.getSimpleName();

	public long titleId;
	public String contentId;
	public long contentNo;
	public String contentName;
	public long itemType;

	public String fileName;
	public double fileSize;
	public long contentFormat;

	public Date downloadExpireDate;
	public Date purchasedDate;
	public long purchaseTargetDeviceType;
	public boolean deleted;
	public int contentsType;

	/**
	 * Null unless setProgress or ensureProgress attached one; clearProgress resets it to null.
	 */
	private DownloadProgress progress;
	public boolean downloaded;
	public boolean read = false;
	public boolean sample = false;
	public int downloadedPosition;
	public long downloadFormat;
	public int fileVersion;
	public Date readDate;

	/**
	 * Builds an item from a server JSON object and returns null if any key is missing or mistyped,
	 * or if the download-limit date cannot be parsed. An unparseable settlement date only leaves
	 * purchasedDate null. The title id and contents type come from the caller, not the JSON.
	 */
	public static ContentItem fromJson(JSONObject json,
			SimpleDateFormat dateParser, long titleId, int contentType) {
		try {
			ContentItem item = new ContentItem();

			item.titleId = titleId;
			item.contentId = json.getString("item_id");
			item.contentNo = json.getLong("item_no");
			item.contentName = json.getString("item_nm");
			item.itemType = json.getLong("item_type");
			item.fileName = json.getString("file_name");
			item.fileSize = json.getDouble("file_size");
			item.contentFormat = json.getLong("book_format_id");

			String downloadExpire = json.getString("dl_limit_dt");
			item.downloadExpireDate = null;
			// Unlike the settlement date below, a parse failure here reaches the outer catch and
			// discards the whole item.
			item.downloadExpireDate = dateParser.parse(downloadExpire);

			String purchased = json.getString("settlement_dt");
			item.purchasedDate = null;
			try {
				item.purchasedDate = dateParser.parse(purchased);
			} catch (ParseException e) {
				Logger.logException(e);
				item.purchasedDate = null;
			}
			item.purchaseTargetDeviceType = json.getLong("purchase_target_device_type");
			String deleted = json.getString("del_flg");
			item.deleted = false;
			// Any del_flg other than the string "0", such as "1", marks the item deleted.
			if (!"0".equals(deleted)) {
				item.deleted = true;
			}

			item.contentsType = contentType;

			return item;
		} catch (JSONException e) {
			Logger.logException(e);
			DebugLog.debug(LOG_TAG, " json parse error");
		} catch (ParseException e) {
			Logger.logException(e);
			DebugLog.debug(LOG_TAG, " dateParser parse error");
		}
		return null;
	}

	/**
	 * Makes a local item with no server file data yet: not downloaded, not read and not deleted.
	 * Its download limit is the latest representable Date, so it never expires by date. A sample
	 * item also gets downloadedPosition equal to FILTER_SAMPLE (3); other items keep 0.
	 */
	public static ContentItem create(long titleId, String contentId,
			String contentName, int itemType, boolean isSample) {
		ContentItem item = new ContentItem();
		item.titleId = titleId;
		item.contentId = contentId;
		item.contentName = contentName;
		item.contentsType = itemType;
		if (isSample) {
			item.downloadedPosition = AppConstants.FILTER_SAMPLE;
		}
		item.downloaded = false;
		item.read = false;
		item.deleted = false;
		item.sample = isSample;
		item.downloadExpireDate = new Date(Long.MAX_VALUE);

		return item;
	}

	/**
	 * Reads each remaining row into an item; a null or empty cursor yields an empty list. The
	 * cursor is neither reset nor closed here, so rows before its current position are skipped.
	 * Date columns that are null or fail to parse become null without dropping the row.
	 */
	public static List fromCursor(Cursor cursor) {
		if (cursor == null || cursor.getCount() == 0)
			return new ArrayList<ContentItem>();

		SimpleDateFormat dateParser = new SimpleDateFormat(
				"yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
		List<ContentItem> items = new ArrayList<ContentItem>();
		while (cursor.moveToNext()) {
			ContentItem item = new ContentItem();

			item.id = cursor.getLong(cursor.getColumnIndex("_id"));
			item.titleId = cursor.getLong(cursor.getColumnIndex("title_id"));
			item.contentId = cursor.getString(cursor
					.getColumnIndex("contents_id"));
			item.contentName = cursor.getString(cursor
					.getColumnIndex("contents_name"));
			item.contentNo = cursor.getLong(cursor.getColumnIndex("contents_idx"));
			item.itemType = cursor.getLong(cursor.getColumnIndex("vol_story_flg"));
			item.fileName = cursor.getString(cursor.getColumnIndex("file_name"));
			item.fileSize = cursor.getDouble(cursor.getColumnIndex("file_size"));
			item.contentFormat = cursor.getLong(cursor
					.getColumnIndex("contents_format"));
			// is_downloaded is read as a double; any nonzero value counts as downloaded.
			item.downloaded = cursor.getDouble(cursor
					.getColumnIndex("is_downloaded")) != 0;

			item.downloadFormat = cursor.getLong(cursor
					.getColumnIndex("download_format"));

			String downloadExpire = cursor.getString(cursor
					.getColumnIndex("dl_limit"));
			try {
				item.downloadExpireDate = (downloadExpire != null) ? dateParser
						.parse(downloadExpire) : null;
			} catch (ParseException e) {
				item.downloadExpireDate = null;
			} catch (NullPointerException e) {
				item.downloadExpireDate = null;
			}

			String purchased = cursor.getString(cursor.getColumnIndex("dl_date"));
			try {
				item.purchasedDate = (purchased != null) ? dateParser
						.parse(purchased) : null;

			} catch (ParseException e) {
				item.purchasedDate = null;
			} catch (NullPointerException e) {
				item.purchasedDate = null;
			}

			item.purchaseTargetDeviceType = cursor.getLong(cursor
					.getColumnIndex("purchase_target_device_type"));
			item.contentsType = cursor.getInt(cursor
					.getColumnIndex("contents_type"));
			item.downloadedPosition = cursor.getInt(cursor
					.getColumnIndex("dl_position"));
			item.read = cursor.getInt(cursor.getColumnIndex("is_read")) != 0;
			item.deleted = cursor.getInt(cursor.getColumnIndex("is_deleted")) != 0;
			item.fileVersion = cursor.getInt(cursor
					.getColumnIndex("file_version"));

			String readDate = cursor.getString(cursor.getColumnIndex("read_date"));
			try {
				item.readDate = (readDate != null) ? dateParser.parse(readDate)
						: null;
			} catch (ParseException e) {
				item.readDate = null;
			} catch (NullPointerException e) {
				item.readDate = null;
			}
			items.add(item);
		}
		return items;
	}

	/**
	 * フィールドをコピーします。downloadedがfalseのものはfileSizeなども上書きします。
	 * @param v 書き込み元
	 */
	public void copyFrom(ContentItem v) {
		// Identity and server-side fields are always overwritten. id, downloadedPosition,
		// fileVersion, readDate, sample and the attached progress are also left as they are.
		titleId = v.titleId;
		contentId = v.contentId;
		contentNo = v.contentNo;
		contentName = v.contentName;
		itemType = v.itemType;

		// After a download, fileName, fileSize and contentFormat keep describing the stored file
		// even if the server reports new values.
		if (!downloaded) { // ダウンロード（未保存）時に都度更新されるもの
			fileName = v.fileName;
			fileSize = v.fileSize;
			contentFormat = v.contentFormat;
		}

		downloadExpireDate = v.downloadExpireDate;
		purchasedDate = v.purchasedDate;
		purchaseTargetDeviceType = v.purchaseTargetDeviceType;
		deleted = v.deleted;
		contentsType = v.contentsType;
		// コピーしない: isDownloaded, isRead, downloadFormat
	}

	public void setProgress(DownloadProgress progress) {
		this.progress = progress;
	}

	/**
	 * Creates a holder only when none exists, so repeated calls keep the same counters and
	 * retryCount.
	 */
	public void ensureProgress() {
		if (progress == null)
			progress = new DownloadProgress(this);
	}

	public void clearProgress() {
		progress = null;
	}

	public DownloadProgress getProgress() {
		return this.progress;
	}

	public boolean isDownloaded() {
		return this.downloaded;
	}

	@Override
	public void putId(ContentValues values) {
		super.putId(values);
		String downloadExpire = null;
		String purchased = null;
		String readDate = null;
		// A new formatter on each call; its pattern must match the one fromCursor parses with.
		SimpleDateFormat dateParser = new SimpleDateFormat(
				"yyyy/MM/dd HH:mm:ss", Locale.JAPAN);

		values.put("title_id", titleId);
		values.put("contents_id", contentId);
		values.put("contents_idx", contentNo);
		values.put("contents_name", contentName);
		values.put("vol_story_flg", itemType);
		values.put("file_name", fileName);
		values.put("file_size", fileSize);
		values.put("contents_format", contentFormat);
		values.put("purchase_target_device_type", purchaseTargetDeviceType);

		values.put("contents_type", contentsType);
		values.put("is_downloaded", downloaded ? 1 : 0);
		values.put("dl_position", downloadedPosition);
		values.put("is_deleted", deleted ? 1 : 0);
		values.put("is_read", read);
		values.put("download_format", downloadFormat);
		values.put("file_version", fileVersion);
		downloadExpire = (downloadExpireDate != null) ? dateParser
				.format(downloadExpireDate) : null;
		values.put("dl_limit", downloadExpire);
		purchased = (purchasedDate != null) ? dateParser.format(purchasedDate)
				: null;
		values.put("dl_date", purchased);
		readDate = (this.readDate != null) ? dateParser.format(this.readDate)
				: null;
		values.put("read_date", readDate);
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("titleId=").append(titleId);
		sb.append(",contentId=").append(contentId);
		sb.append(",contentNo=").append(contentNo);
		sb.append(",contentName=").append(contentName);
		sb.append(",itemType=").append(itemType);

		sb.append(",fileName=").append(fileName);
		sb.append(",fileSize=").append(fileSize);
		sb.append(",contentFormat=").append(contentFormat);

		sb.append(",downloadExpireDate=").append(downloadExpireDate);
		sb.append(",purchasedDate=").append(purchasedDate);
		sb.append(",purchaseTargetDeviceType=").append(
				purchaseTargetDeviceType);
		sb.append(",deletedFlag=").append(deleted);
		sb.append(",contentsType=").append(contentsType);
		sb.append(",isDownloaded=").append(downloaded);
		sb.append(",isRead=").append(read);
		sb.append(",readDate=").append(readDate);
		sb.append(",downloadFormat=").append(downloadFormat);
		sb.append(",fileVersion=").append(fileVersion);
		sb.append(",downloadedPosition=").append(downloadedPosition);
		sb.append(",isSample=").append(sample);

		sb.append("\t hash=").append(super.toString());

		return sb.toString();
	}

	@Override
	public int hashCode() {
		// Hashes contentId only, to match equals. Two items with the same contentId but different
		// titleId therefore share a hash and are equal.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((contentId == null) ? 0 : contentId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Two null contentIds count as equal. The classes must match exactly, so a subclass
		// instance never equals a ContentItem.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ContentItem other = (ContentItem) obj;
		if (contentId == null) {
			if (other.contentId != null)
				return false;
		} else if (!contentId.equals(other.contentId)) {
			return false;
		}
		return true;
	}
}
