/*
 * Opens xmdf.db at version 2. onCreate builds nothing, and onUpgrade from version 1 adds a userNo
 * text column, defaulting to an empty string, to T_BookMark inside a transaction.
 */
package jp.co.ixvano.ebook.bookmark;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jp.co.ixvano.ebook.util.DebugLog;

public class XmdfDbHelper extends SQLiteOpenHelper {

	private Context context = null;

	public XmdfDbHelper(Context context) {
		super(context, "xmdf.db", null, 2);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		DebugLog.info("MIG", "[DatabaseOpenHelper#onUpgrad()] %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%");

		// Only version 1 is migrated. An execSQL failure propagates after endTransaction rolls
		// back the ALTER.
		if (oldVersion == 1) {
			try {
				db.beginTransaction();
				// add the userNo column
				StringBuilder baseSB = new StringBuilder();
				baseSB.append("ALTER TABLE ").append("T_BookMark").append(" ADD ");
				baseSB.append("userNo").append(" text ");
				baseSB.append("default ''");
				db.execSQL(baseSB.toString());
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}
	
}
