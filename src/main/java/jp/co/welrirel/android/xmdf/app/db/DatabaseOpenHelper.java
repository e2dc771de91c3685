/*
 * Opens "xmdf.db" at schema version 2 and migrates version-1 files by adding a userNo column to
 * T_BookMark. It can also report whether the file exists, or delete it and return a new helper.
 */
package jp.co.welrirel.android.xmdf.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * DB管理クラス
 * 
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {
	/** DBバージョン */
	private static final int DATABASE_VARSION = 2;
	/** DB名 */
	private static final String DATABASE_NAME = "xmdf.db";

	private Context mContext = null;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 */
	public DatabaseOpenHelper(Context context) {
		// For a file stored at version 1, the first writable open calls onUpgrade(db, 1, 2).
		super(context, DATABASE_NAME, null, DATABASE_VARSION);
		mContext = context;

	}

	/**
	 * DB作成
	 * 
	 * @param db
	 *            書き込み可能DBオブジェクト
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	/**
	 * Upgrade
	 * 
	 * @param db
	 * @param oldVersion
	 * @param newVersion
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only oldVersion 1 has a step; any other value upgrades with no schema change.
		switch (oldVersion) {
		case 1:
			try {
				// If execSQL throws, endTransaction in finally runs without
				// setTransactionSuccessful, so the ALTER is rolled back.
				db.beginTransaction();
				final StringBuilder sb = new StringBuilder();
				// Builds "ALTER TABLE T_BookMark ADD userNo text default ''", so existing rows get
				// an empty userNo.
				sb.append("ALTER TABLE ").append("T_BookMark").append(" ADD ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						.append("userNo").append(" text ").append("default ''"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				db.execSQL(sb.toString());

				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			break;
		}
	}

	/**
	 * DBを再生成します。
	 * 
	 * @return DatabaseOpenHelper
	 */
	public DatabaseOpenHelper reCreateDB() {
		deleteDB();
		return new DatabaseOpenHelper(mContext);
	}

	/**
	 * 書庫DBファイルが存在するかチェック<BR>
	 * 
	 * @param context
	 *            コンテキスト
	 * 
	 * @return boolean true:存在する false:存在しない
	 */
	public boolean isExistsDatabaseFile(Context context) {
		boolean ret = false;
		if (context != null) {
			// getDatabasePath only resolves the path without opening it; a null context yields
			// false.
			File file = context.getDatabasePath(DATABASE_NAME);
			ret = file.exists();
		}
		return ret;
	}

	/**
	 * DBを破棄します。
	 */ 
	private void deleteDB() {
		final SQLiteDatabase db = super.getWritableDatabase();
		if (db != null) {
			mContext.deleteDatabase(DATABASE_NAME);
		}
	}

}
