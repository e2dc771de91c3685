/*
 * Creates and versions the SQLite database that stores bookmarks. It holds one table with an
 * autoincrement id, a bookmark kind, a content id, page and frame numbers and a text timestamp,
 * plus an index over kind and content id. Callers share a single helper obtained through
 * getInstance. SQLiteOpenHelper calls onCreate when the database file is first made and onUpgrade
 * when the stored version is below DB_VERSION. The column index constants follow the column order
 * of the create statement, 0 for the id through 5 for the timestamp, so they only hold for a query
 * that lists every column in that order.
 */
package jp.co.telteno.android.bsreader.mode3.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * ブックマーク管理用DB用ヘルパクラス
 */
public class DBHelper extends SQLiteOpenHelper {

    /** DB名 */
    final public static String DB_NAME = "bsreader.db";

    /** DBバージョン */
    final public static Integer DB_VERSION = 3;

    /** テーブル名 */
    final public static String TABLE_NAME = "bsreader_bookmark_mode3";

    /** インデックス名 */
    final public static String KEY_INDEX_NAME = "key_index";

    // カラム名定義
    /** カラム名：BSReaderブックマークID */
    final public static String BSREADER_BOOKMARK_ID = "bsreader_bookmark_id";

    /** カラム名：ブックマーク種別 */
    final public static String BOOKMARK_DIV = "bookmark_div";

    /** カラム名：コンテンツID */
    final public static String CONTENTS_ID = "contents_id";

    /** カラム名：ページ番号 */
    final public static String PAGE_NO = "page_no";

    /** カラム名：コマ番号 */
    final public static String FRAME_NO = "frame_no";

    /** カラム名：登録日時 */
    final public static String REGISTER_DATETIME = "register_datetime";

    // カラムインデックス定義
    /** カラムインデックス：BSReaderブックマークID */
    final public static int BSREADER_BOOKMARK_ID_COLUMN_INDEX = 0;

    /** カラムインデックス：ブックマーク種別 */
    final public static int BOOKMARK_DIV_COLUMN_INDEX = 1;

    /** カラムインデックス：コンテンツID */
    final public static int CONTENTS_ID_COLUMN_INDEX = 2;

    /** カラムインデックス：ページ番号 */
    final public static int PAGE_NO_COLUMN_INDEX = 3;

    /** カラムインデックス：コマ番号 */
    final public static int FRAME_NO_COLUMN_INDEX = 4;

    /** カラムインデックス：登録日時 */
    final public static int REGISTER_DATETIME_COLUMN_INDEX = 5;

    /** DBヘルパー　*/
    private static DBHelper dBHelper;

    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    private DBHelper(Context context) {
        // Passing null as the factory gives the default cursors; raising DB_VERSION is what makes
        // the platform run onUpgrade on an existing database.
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * DBヘルパ取得
     * @param context コンテキスト
     * @return DBヘルパ
     */
    public static DBHelper getInstance(Context context) {
        // The instance is created lazily without synchronization, and the first caller's context
        // is the one kept; contexts passed later are ignored.
        if (dBHelper == null) {
            dBHelper = new DBHelper(context);
        }
        return dBHelper;
    }

    /* (非 Javadoc)
     * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // The table and its index are created in one transaction, so a failure in either
            // statement leaves neither behind: endTransaction rolls back unless
            // setTransactionSuccessful was reached.
            db.beginTransaction();

            StringBuilder sb = new StringBuilder();
            sb.append("create table ").append(TABLE_NAME).append(" (")
                    .append(BSREADER_BOOKMARK_ID)
                    .append(" integer primary key autoincrement, ")
                    .append(BOOKMARK_DIV).append(" integer not null, ")
                    .append(CONTENTS_ID).append(" text not null, ")
                    .append(PAGE_NO).append(" integer not null, ")
                    .append(FRAME_NO).append(" integer not null, ")
                    .append(REGISTER_DATETIME).append(" text").append(");");
            db.execSQL(sb.toString());

            sb = new StringBuilder();
            // The index covers kind then content id, so lookups that filter by kind alone or by
            // both columns can use it.
            sb.append("create index ")
                    .append(KEY_INDEX_NAME)
                    .append(" on ")
                    .append(TABLE_NAME)
                    .append("(")
                    .append(BOOKMARK_DIV)
                    .append(", ")
                    .append(CONTENTS_ID)
                    .append(")");
            db.execSQL(sb.toString());
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /* (非 Javadoc)
     * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion,
            int newVersion) {
        // Every stored bookmark is discarded on upgrade, whatever the old and new versions are;
        // dropping the table also drops its index, so the create index in onCreate does not
        // collide.
        db.execSQL("drop table if exists " + TABLE_NAME);
        onCreate(db);
    }
}
