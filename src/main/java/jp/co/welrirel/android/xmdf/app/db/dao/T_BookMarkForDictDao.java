/*
 * Stores bookmark and search-history entries in one SQLite table, keyed by content name, kind,
 * flow ID, block number and word string, with a timestamp written at insert. The constructor runs
 * CREATE TABLE only when isExistsTable reports the table missing, so any other method can assume
 * the table exists. Single entries are added and removed by their full key, and deleteAll clears
 * one kind for a content. Readers return open cursors, sorted by word for kind 0 and newest first
 * for kind 1, or randomly for readAtRandom. getCount reads a count and closes its own cursor,
 * while getOldestRecord returns the entry with the smallest timestamp.
 */
package jp.co.welrirel.android.xmdf.app.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * <pre>
 * アプリデータベースのブックマーク・検索履歴DAOです。
 * </pre>
 */
public class T_BookMarkForDictDao extends BaseDao {

    /** テーブル名 */
    private static final String TABLE_NAME = "T_BookMark";

    /** カラム名：コンテンツ名 */
    public static final String COLUMN_CONTENTS_NAME = "_id";

    /** カラム名：栞の種類 */
    public static final String COLUMN_SIORI_KIND = "sioriKind";

    /** カラム名：FLOW番号 */
    public static final String COLUMN_FLOW_ID = "flowID";

    /** カラム名：ブロック番号 */
    public static final String COLUMN_BLOCK_NO = "blockNo";

    /** カラム名：単語文字列 */
    public static final String COLUMN_WORD_STRING = "wordString";

    /** カラム名：保存時刻 */
    private static final String COLUMN_TIME = "timestamp";

    /** カラム名：データ件数 */
    private static final String COLUMN_COUNT = "count";

    /** 栞の種類：ブックマーク */
    public static final int SIORI_KIND_BOOK_MARK = 0;

    /** 栞の種類：検索履歴 */
    public static final int SIORI_KIND_SEARCH_HISTORY = 1;

    /** テスト：テーブル作成SQL */
    private static final String CREATE_TABLE_SQL =
        " CREATE TABLE " + TABLE_NAME
        + "("
        + COLUMN_CONTENTS_NAME + " TEXT "
        + " NOT NULL , "
        + COLUMN_SIORI_KIND + " INTEGER "
        + " NOT NULL , "
        + COLUMN_FLOW_ID + " INTEGER , "
        + COLUMN_BLOCK_NO + " INTEGER , "
        + COLUMN_WORD_STRING + " TEXT , "
        + COLUMN_TIME + " INTEGER , "
        + " CONSTRAINT KEYS "
        + " PRIMARY KEY ("
        + COLUMN_CONTENTS_NAME + ", "
        + COLUMN_SIORI_KIND + ", "
        + COLUMN_FLOW_ID + ", "
        + COLUMN_BLOCK_NO + ", "
        + COLUMN_WORD_STRING
        + ")"
        + ")";

    /** テスト：SELECT (コンテンツ登録件数取得) */
    private static final String SELECT_COUNT_SQL =
        " SELECT " + " COUNT (" + COLUMN_CONTENTS_NAME + ")" + " AS " + COLUMN_COUNT + " FROM " + TABLE_NAME
        + " WHERE " + " ( " + COLUMN_CONTENTS_NAME + " = ? " + " AND " + COLUMN_SIORI_KIND + " = ? " + " ) ";

    /** テスト：SELECT (全件取得) */
    private static final String SELECT_ALL_SQL =
        " SELECT " + COLUMN_CONTENTS_NAME + ", " + COLUMN_SIORI_KIND + ", " + COLUMN_FLOW_ID + ", "
        + COLUMN_BLOCK_NO + ", " + COLUMN_WORD_STRING;

    /** テスト：SELECT (指定コンテンツ全件取得) */
    private static final String SELECT_CONTENTS_RECORD =
        " SELECT " + COLUMN_CONTENTS_NAME + ", " + COLUMN_SIORI_KIND + ", " + COLUMN_FLOW_ID + ", " + COLUMN_BLOCK_NO + ", " + COLUMN_WORD_STRING + " FROM " + TABLE_NAME
        + " WHERE " + " ( " + COLUMN_CONTENTS_NAME + " = ? " + " AND " + COLUMN_SIORI_KIND + " = ? " + " ) ";

    /** テスト：SELECT (ランダム取得) */
    private static final String RANDOM_SELECT_CONTENTS_RECORD =
        " SELECT " + COLUMN_CONTENTS_NAME + ", " + COLUMN_SIORI_KIND + ", " + COLUMN_FLOW_ID + ", " + COLUMN_BLOCK_NO + ", " + COLUMN_WORD_STRING + " FROM " + TABLE_NAME
        + " WHERE " + " ( " + COLUMN_CONTENTS_NAME + " = ? "	+ " AND " + COLUMN_SIORI_KIND + " = ? " + " ) "
        + " ORDER BY " + " RANDOM() " + " LIMIT " + " ? ";

    /** テスト：SELECT (指定コンテンツの登録日時が最も古いデータ取得) */
    private static final String SELECT_OLDEST_RECORD =
        " SELECT " + COLUMN_CONTENTS_NAME + ", " + COLUMN_SIORI_KIND + ", " + COLUMN_FLOW_ID + ", " + COLUMN_BLOCK_NO + ", " + COLUMN_WORD_STRING + " FROM " + TABLE_NAME
        + " WHERE " + " ( " + COLUMN_CONTENTS_NAME + " = ? "	+ " AND " + COLUMN_SIORI_KIND + " = ? " + " ) "
        + " ORDER BY " + COLUMN_TIME + " LIMIT 1";

    /** WHEREクエリ：削除クエリ */
    private static final String WHERE_FOR_DELETE =
        " ( " + COLUMN_CONTENTS_NAME + " = ? " + " AND " + COLUMN_SIORI_KIND + " = ? "
        + " AND " + COLUMN_FLOW_ID + " = ? " +" AND " + COLUMN_BLOCK_NO + " = ?"
        + " AND " + COLUMN_WORD_STRING + " = ? " + " ) ";

    /** WHEREクエリ：削除クエリ */
    private static final String WHERE_FOR_DELETE_ALL =
        " ( " + COLUMN_CONTENTS_NAME + " = ? " + " AND " + COLUMN_SIORI_KIND + " = ? " + " ) ";

    /** WHEREクエリ：指定コンテンツ全件取得クエリ */
    private static final String WHERE_DICT_LIST =
        " WHERE " + " ( " + COLUMN_CONTENTS_NAME + " = ? " + " AND " + COLUMN_SIORI_KIND + " = ? " + " ) ";

    /** ORDERクエリ：ブックマーク用 */
    private static final String BOOK_MARK_ORDER =
        " ORDER BY " + COLUMN_WORD_STRING;

    /** ORDERクエリ：検索履歴用 */
    private static final String SEARCH_HISTORY_ORDER =
        " ORDER BY " + COLUMN_TIME + " DESC ";

    /**
     * <pre>
     * コンストラクタです。
     * </pre>
     *
     * @param dataBase データベース
     */
    public T_BookMarkForDictDao(final SQLiteDatabase dataBase) {
        // Hands the database and table name to BaseDao; the mDataBase field used by every query
        // here is not declared in this class, so it comes from there.
        super(dataBase, TABLE_NAME);

        // テーブルが存在しない場合はテーブルを作成する
        if (!isExistsTable()) {
            // CREATE_TABLE_SQL has no IF NOT EXISTS, so this guard is what keeps a second
            // construction from failing on an existing table.
            dataBase.execSQL(CREATE_TABLE_SQL);
        }
    }

    /**
     * <pre>
     * レコードの登録を行います。
     * </pre>
     *
     * @param contentsName コンテンツ名
     * @param sioriKind 栞の種類
     * @param flowId フローＩＤ
     * @param blockNo ブロックNO
     * @param wordString 単語文字列
     *
     * @return 結果
     */
    public long insert(final String contentsName, final int sioriKind, final long flowId, final int blockNo, final String wordString) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_CONTENTS_NAME, contentsName);
        values.put(COLUMN_SIORI_KIND, sioriKind);
        values.put(COLUMN_FLOW_ID, flowId);
        values.put(COLUMN_BLOCK_NO, blockNo);
        values.put(COLUMN_WORD_STRING, wordString);
        // The timestamp is the only column not supplied by the caller; it drives the newest-first
        // history order and getOldestRecord.
        values.put(COLUMN_TIME, getTime());

        // Android's insert returns the new row id, or -1 when the insert fails, for example when
        // an entry with the same five key columns already exists.
        return mDataBase.insert(TABLE_NAME, null, values);
    }

    /**
     * <pre>
     * レコードの削除を行います。
     * </pre>
     *
     * @param contentsName コンテンツ名
     * @param sioriKind 栞の種類
     * @param flowId フローＩＤ
     * @param blockNo ブロックNO
     * @param wordString 単語文字列
     *
     * @return 結果
     */
    public long delete(final String contentsName, final Integer sioriKind, final Integer flowId, final Integer blockNo, final String wordString) {
        // The five values bind as text to the five placeholders of WHERE_FOR_DELETE in this order,
        // so only the entry matching every key column is removed; sioriKind 1, flowId 3 and
        // blockNo 7 bind as "1", "3" and "7".
        String[] where = {
            contentsName,
            String.valueOf(sioriKind),
            String.valueOf(flowId),
            String.valueOf(blockNo),
            wordString
        };

        // Returns how many rows were removed, 0 when no entry matches.
        return mDataBase.delete(TABLE_NAME, WHERE_FOR_DELETE, where);
    }

    /**
     * <pre>
     * ブックマーク・検索履歴の削除を行います。
     * </pre>
     *
     * @param contentsName コンテンツ名
     * @param sioriKind 栞の種類
     *
     * @return 結果
     */
    public long deleteAll(final String contentsName, final Integer sioriKind) {
        String[] where = {
            contentsName,
            String.valueOf(sioriKind)
        };

        // Clears every entry of one kind for the content, for example the whole search history,
        // and leaves entries of the other kind untouched.
        return mDataBase.delete(TABLE_NAME, WHERE_FOR_DELETE_ALL, where);
    }

    /**
     * <pre>
     * コンテンツ名に該当する全てのデータを取得します。
     * </pre>
     *
     * @param contentsName コンテンツ名
     * @param sioriKind 栞の種類
     *
     * @return 検索結果
     */
    public Cursor readAll(final String contentsName, final Integer sioriKind) {
        // sioriKind must not be null, because equals is called on it below.
        String[] where = {
            contentsName,
            String.valueOf(sioriKind)
        };


        StringBuilder sql = new StringBuilder();
        // The ORDER BY is appended after the WHERE clause. Kind 0 sorts ascending by word and kind
        // 1 by timestamp descending, so the latest search comes first; any other kind gets no
        // ORDER BY, leaving the row order to SQLite.
        sql.append(SELECT_CONTENTS_RECORD);

        // テーブルをソート
        if (sioriKind.equals(SIORI_KIND_BOOK_MARK)) {
            // ブックマークの場合
            sql.append(BOOK_MARK_ORDER);
        } else if (sioriKind.equals(SIORI_KIND_SEARCH_HISTORY)) {
            // 検索履歴場合
            sql.append(SEARCH_HISTORY_ORDER);
        }

        // The cursor is returned open, and the caller must close it.
        return mDataBase.rawQuery(sql.toString(), where);
    }

    /**
     * <pre>
     * コンテンツ名に該当するデータを指定した件数分ランダムに取得します。
     * </pre>
     *
     * @param contentsName コンテンツ名
     * @param sioriKind 栞の種類
     * @param limit データの取得件数
     *
     * @return 検索結果
     */
    public Cursor readAtRandom(final String contentsName, final Integer sioriKind, final int limit) {
        // limit fills the third placeholder, the one after LIMIT, so a limit of 5 binds "5" there.
        String[] where = {
            contentsName,
            String.valueOf(sioriKind),
            String.valueOf(limit)
        };

        StringBuilder sql = new StringBuilder();
        // ORDER BY RANDOM() shuffles the matching rows, so each call can return a different subset
        // of at most limit rows.
        sql.append(RANDOM_SELECT_CONTENTS_RECORD);

        return mDataBase.rawQuery(sql.toString(), where);
    }

    /**
     * <pre>
     * レコード数を取得します。
     * </pre>
     *
     * @param contentsName コンテンツ名
     * @param sioriKind 栞の種類
     *
     * @return レコード数
     */
    public int getCount(final String contentsName, final Integer sioriKind) {
        String[] where = {
            contentsName,
            String.valueOf(sioriKind)
        };
        Cursor cursor = mDataBase.rawQuery(SELECT_COUNT_SQL, where);

        cursor.moveToFirst();
        int retVal = 0;
        // COUNT yields one row even when nothing matches, with the value 0; the check only keeps
        // retVal at 0 if the cursor comes back empty.
        if (cursor.getCount() != 0) {
            // カーソルから値を取得
            retVal = cursor.getInt(cursor.getColumnIndex(COLUMN_COUNT));
        }

        // Closed here because only the int leaves this method, unlike the readers that hand their
        // cursor to the caller.
        cursor.close();

        return retVal;
    }

    /**
     * <pre>
     * 一番登録日時が古い栞を取得します。
     * </pre>
     *
     * @param contentsName コンテンツ名
     * @param sioriKind 栞の種類
     *
     * @return 検索結果
     */
    public Cursor getOldestRecord(final String contentsName, final Integer sioriKind) {
        String[] where = {
            contentsName,
            String.valueOf(sioriKind)
        };

        // Ascending timestamp order with LIMIT 1 gives at most one row: the entry of this content
        // and kind that was saved first. An empty cursor means no entry exists.
        return mDataBase.rawQuery(SELECT_OLDEST_RECORD, where);
    }

}
