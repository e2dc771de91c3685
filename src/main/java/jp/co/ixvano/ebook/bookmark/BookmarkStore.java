/*
 * Reads every row of the bookmark table into a list of Bookmark objects, highest id first. The
 * constructor fetches the shared BsReaderDbHelper once per process and reads the UserID preference
 * on every call. Both fields are static, so all instances share them, and the most recent
 * constructor call decides userId. loadBookmarks runs one query inside a transaction and hands
 * each row to fillBookmark, which maps most fields by fixed column position and the text columns
 * by name.
 */
package jp.co.ixvano.ebook.bookmark;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import jp.co.ixvano.ebook.log.Logger;

/**
 * Reads the bookmarks stored in bsreader.db.
 */
public class BookmarkStore {

	/**
	 * Static, so the first constructor call sets it and every later instance reuses it.
	 */
	private static BsReaderDbHelper dbHelper = null;
	private static String userId;

	public BookmarkStore(Context context) {
		if (dbHelper == null) {
			dbHelper = BsReaderDbHelper.getInstance(context);
		}
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to an empty string when no UserID is saved.
		userId = pref.getString("UserID", "");
	}

	/**
	 * Loads all bookmarks, newest first.
	 * 
	 * @return list of bookmarks
	 */
	public ArrayList loadBookmarks() {

		SQLiteDatabase db = null;
		Cursor cursor = null;
		ArrayList bookmarkList = new ArrayList();
		
		// Any failure is logged and swallowed, so callers get the rows read before the failure, or
		// an empty list, rather than an exception.
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();

			StringBuilder sb = new StringBuilder();
			sb.append("SELECT * FROM ").append(BsReaderDbHelper.TABLE_NAME);
			sb.append(" ORDER BY ").append(BsReaderDbHelper.PRIMARY_KEY_ID).append(" DESC");

			cursor = db.rawQuery(sb.toString(), null);

			// moveToFirst returns false on an empty table, so the loop is skipped and the list
			// stays empty.
			if ( cursor != null && cursor.moveToFirst() ) {
				do {
					Bookmark bookmark = new Bookmark();
					fillBookmark(cursor, bookmark);

					bookmarkList.add(bookmark);
				} while ( cursor.moveToNext() );
			}
			db.setTransactionSuccessful();

		} catch (Exception ex) {
			Logger.logException(ex);
		}
		finally {
			// The cursor is closed before the transaction ends. If an exception skipped
			// setTransactionSuccessful, endTransaction rolls the transaction back.
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.endTransaction();
			}
		}

		return bookmarkList;
	}

	/**
	 * Copies the current cursor row into the bookmark.
	 */
	private void fillBookmark(Cursor cursor, Bookmark bookmark) {

		// Positions 0, 1, 3, 4 and 5 follow onCreate's column order: id, bookmark_div, contents_id
		// at 2, page_no, showing_half, frame_no.
		bookmark.setBookmarkId(cursor.getInt(0));
		bookmark.setBookmarkDiv(cursor.getInt(1));
		bookmark.setContentsId(cursor.getString(cursor.getColumnIndex("contents_id")));
		bookmark.setPageNo(cursor.getInt(3));
		bookmark.setShowingHalf(cursor.getInt(4));
		bookmark.setFrameNo(cursor.getInt(5));
		bookmark.setRegisterDatetime(cursor.getString(cursor.getColumnIndex("register_datetime")));
		
		// the column is missing in tables not yet upgraded
		int colIdx = cursor.getColumnIndex("store_contents_id");
		// getColumnIndex returns -1 for an absent column, and an empty string is stored in that
		// case.
		if (colIdx != -1) {
			bookmark.setStoreContentsId(cursor.getString(colIdx));
		} else {
			bookmark.setStoreContentsId("");
		}
		
		// Index 8 is user_no in a new table. It is also 8 after onUpgrade, because ALTER TABLE
		// appends store_contents_id at 7 and user_no at 8.
		bookmark.setUserNo(cursor.getString(8));
	}

}
