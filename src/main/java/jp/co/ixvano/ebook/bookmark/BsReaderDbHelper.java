/*
 * Defines the bookmark table in bsreader.db and builds or migrates it through SQLiteOpenHelper.
 * SQLiteOpenHelper calls onCreate for a new database and onUpgrade when the stored version is
 * below DB_VERSION. TABLE_NAME joins the prefix with the bookshelf division 3, giving
 * bsreader_bookmark_mode3, and BookmarkStore queries the table through TABLE_NAME and
 * PRIMARY_KEY_ID. getInstance keeps one helper per process. Creation and the version-2 upgrade
 * both end with the same key_index over bookmark_div, contents_id and user_no.
 */
package jp.co.ixvano.ebook.bookmark;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jp.co.ixvano.ebook.log.Logger;

/**
 * Creates and upgrades the bookmark table in bsreader.db.
 */
public class BsReaderDbHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "bsreader.db";
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade with the old and new numbers on the
	 * next open.
	 */
	public static final Integer DB_VERSION = 2;
	private static final String TABLE_PREFIX = "bsreader_bookmark_mode";
	public static final int BOOKMARK_DIVISION_BOOKSHELF = 3;

	public static final String TABLE_NAME = TABLE_PREFIX
			+ BOOKMARK_DIVISION_BOOKSHELF;
	public static final String PRIMARY_KEY_ID = "bsreader_bookmark_id";

	/**
	 * Private, so the helper can only be obtained through getInstance.
	 */
	private BsReaderDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION.intValue());
	}

	private static BsReaderDbHelper instance;
	
	/**
	 * The helper is built from the first context passed, and later calls return that same object
	 * whatever context they give.
	 */
	public static BsReaderDbHelper getInstance(Context context) {
		if(instance == null) {
			instance = new BsReaderDbHelper(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// create bsreader_bookmark_mode3 and its index
		try{
			// Table and index are built in one transaction. An exception is logged and not
			// rethrown, and endTransaction then discards the unfinished work.
			db.beginTransaction();

			StringBuilder sb = new StringBuilder();
			sb.append("create table ").append(TABLE_NAME).append(" (");
			sb.append(PRIMARY_KEY_ID)
					.append(" integer primary key autoincrement, ");
			sb.append("bookmark_div").append(" integer not null, ");
			sb.append("contents_id").append(" text not null, ");
			sb.append("page_no").append(" integer not null, ");
			sb.append("showing_half").append(" integer not null, ");
			sb.append("frame_no").append(" integer not null, ");
			// Only register_datetime, store_contents_id and user_no may be null; all other columns
			// are declared not null.
			sb.append("register_datetime").append(" text, ");
			sb.append("store_contents_id").append(" text, ");
			sb.append("user_no").append(" text ");

			sb.append(");");

			db.execSQL(sb.toString());

			StringBuilder isb = new StringBuilder();
			// The index covers lookups by division, content and user together.
			isb.append("create index ").append("key_index");
			isb.append(" on ").append(TABLE_NAME).append("(");
			isb.append("bookmark_div").append(", ");
			isb.append("contents_id").append(",");
			isb.append("user_no");
			isb.append(")");

			db.execSQL(isb.toString());

			db.setTransactionSuccessful();

		}catch(Exception e){
			Logger.logException(e);
		} finally {
			db.endTransaction();
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the step from version 1 exists, so a database already at version 2 skips it.
		if (oldVersion < 2) {

			// add the store contents id and user columns
			StringBuilder baseSB = new StringBuilder();
			baseSB.append("ALTER TABLE ").append(TABLE_NAME).append(" ADD ");
			baseSB.append("store_contents_id").append(" text ");
			db.execSQL(baseSB.toString());
			
			baseSB.setLength(0);
			baseSB.append("ALTER TABLE ").append(TABLE_NAME).append(" ADD ");
			baseSB.append("user_no").append(" text default null ");
			db.execSQL(baseSB.toString());

			// rebuild the index including user_no
			baseSB.setLength(0);
			// The old key_index must be dropped first, because creating an index under an existing
			// name fails.
			baseSB.append("DROP INDEX ").append("key_index");
			db.execSQL(baseSB.toString());

			StringBuilder insb = new StringBuilder();
			insb.append("create index ").append("key_index");
			insb.append(" on ").append(TABLE_NAME).append("(");
			insb.append("bookmark_div").append(", ");
			insb.append("contents_id").append(",");
			insb.append("user_no");
			insb.append(")");
			db.execSQL(insb.toString());
		}
	}

}
