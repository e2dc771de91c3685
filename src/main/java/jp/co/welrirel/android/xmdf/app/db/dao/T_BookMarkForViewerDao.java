/*
 * Keeps the viewer's saved reading positions in an SQLite table with one row per content name,
 * kind and user number. Each row holds flow, character, word, block, offset and section-directory
 * positions, plus a timestamp written at insert. The constructor creates the table when it is
 * missing; insert writes a full row, and the delete methods remove rows by full key, by kind and
 * user, or by content and user. The read methods return open cursors, while the count and
 * oldest-record helpers close their own. userNo defaults to '', the value the AllUser queries
 * match, and a private routine recreates the table and copies rows back when userNo is not in its
 * primary key.
 */
package jp.co.welrirel.android.xmdf.app.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * <pre>
 * アプリデータベースの縦書きBV用栞・しおり用のDAOクラスです。
 * </pre>
 */
public class T_BookMarkForViewerDao extends BaseDao {

    /** テーブル名 */
    public static final String TABLE_NAME = "T_BookMark";

    /** カラム名：コンテンツ名 */
    public static final String COLUMN_CONTENTS_NAME = "_id";

    /** カラム名：栞の種類 */
    public static final String COLUMN_SIORI_KIND = "sioriKind";

    /** カラム名：FLOW番号 */
    public static final String COLUMN_FLOW_ID = "flowID";

    /** カラム名：文字ID */
    public static final String COLUMN_CHAR_ID = "charID";

    /** カラム名：単語ID */
    public static final String COLUMN_WORD_ID = "wordID";

    /** カラム名：ブロック番号 */
    public static final String COLUMN_BLOCK_NO = "blockNo";

    /** カラム名：オフセット */
    public static final String COLUMN_OFFSET = "offset";

    /** カラム名：クリッピングオフセット */
    public static final String COLUMN_SEC_CLIPPING = "secClippingOffset";

    /** カラム名：セクションディレクトリ開始位置 */
    public static final String COLUMN_SEC_DIR_START = "secDirStartPos";

    /** カラム名：保存時刻 */
    private static final String COLUMN_TIME = "timestamp";

    /** カラム名：データ件数 */
    private static final String COLUMN_COUNT = "count";

    /** カラム名：ユーザー番号 */
    public static final String COLUMN_USER_NO = "userNo";

    /** テスト：テーブル作成SQL */
    private static final String CREATE_TABLE_SQL =
        " CREATE TABLE " + TABLE_NAME
        + "("
        + COLUMN_CONTENTS_NAME + " TEXT "
        + " NOT NULL , "
        + COLUMN_SIORI_KIND + " INTEGER "
        + ", "
        + COLUMN_FLOW_ID + " INTEGER , "
        + COLUMN_CHAR_ID + " INTEGER , "
        + COLUMN_WORD_ID + " INTEGER , "
        + COLUMN_BLOCK_NO + " INTEGER , "
        + COLUMN_OFFSET + " INTEGER , "
        + COLUMN_SEC_DIR_START + " INTEGER , "
        + COLUMN_SEC_CLIPPING + " INTEGER , "
        + COLUMN_TIME + " INTEGER , "
        + COLUMN_USER_NO + " TEXT  default '' , "
        + " CONSTRAINT KEYS "
        + " PRIMARY KEY (" + COLUMN_CONTENTS_NAME + ", " + COLUMN_SIORI_KIND + ", " + COLUMN_USER_NO + ")"
        + ")";

    /** テスト：全件取得用SELECT */
    private static final String SELECT_ALL_SQL =
            " SELECT " + COLUMN_CONTENTS_NAME + ", " + COLUMN_SIORI_KIND + ", " + COLUMN_FLOW_ID + ", " + COLUMN_CHAR_ID + ", " + COLUMN_WORD_ID + ", " + COLUMN_BLOCK_NO + ", " + COLUMN_OFFSET + ", " + COLUMN_SEC_DIR_START + ", " + COLUMN_SEC_CLIPPING + ", " + COLUMN_USER_NO;

    /** テスト：一時ブックマークのみを全件SELECT */
    private static final String SELECT_ALL_NOVEL_RECORDS =
            " SELECT " + COLUMN_CONTENTS_NAME + ", " + COLUMN_SIORI_KIND + ", " + COLUMN_FLOW_ID + ", " + COLUMN_CHAR_ID + ", " + COLUMN_WORD_ID + ", " + COLUMN_BLOCK_NO + ", " + COLUMN_OFFSET + ", " + COLUMN_SEC_DIR_START + ", " + COLUMN_SEC_CLIPPING + ", " + COLUMN_USER_NO + " FROM " + TABLE_NAME
            + " WHERE " + " ( "
            + COLUMN_SIORI_KIND + " = ?" + " AND "
            + COLUMN_USER_NO + " = ? "
            + ")";

    /** テスト：SELECT (コンテンツ登録件数取得) */
    private static final String SELECT_CONTENTS_COUNT_SQL =
            " SELECT " + " COUNT ("
            + COLUMN_CONTENTS_NAME + ")"
            + " AS " + COLUMN_COUNT
            + " FROM ( "
            + "SELECT " + COLUMN_CONTENTS_NAME
            + " FROM "
            + TABLE_NAME
            + " WHERE " + COLUMN_SIORI_KIND + " = ? "
            + " AND " + COLUMN_USER_NO + " = ?"
        + ")";

    /** テスト：Select (シオリ種別毎の登録日時が一番古いデータ取得) */
    private static final String SELECT_OLDEST_CONTENTS_NAME_SQL =
        " SELECT " + COLUMN_CONTENTS_NAME
        + " FROM " + TABLE_NAME
        + " WHERE " + COLUMN_SIORI_KIND + " = ? "
        + " AND " + COLUMN_USER_NO + " = ?"
        + " ORDER BY " + COLUMN_TIME + " LIMIT 1";

    /** テスト：SELECT (ブックマーク1件取得) */
    private static final String SELECT_RECORDS =
        " SELECT "
        + COLUMN_CONTENTS_NAME + ", "
        + COLUMN_SIORI_KIND + ", "
        + COLUMN_FLOW_ID + ", "
        + COLUMN_CHAR_ID + ", "
        + COLUMN_WORD_ID + ", "
        + COLUMN_BLOCK_NO + ", "
        + COLUMN_OFFSET + ", "
        + COLUMN_SEC_DIR_START + ", "
        + COLUMN_SEC_CLIPPING + ", "
        + COLUMN_USER_NO
        + " FROM " + TABLE_NAME
        + " WHERE "
        + " ( "
        + COLUMN_CONTENTS_NAME + " = ? "
        + " AND "
        + COLUMN_SIORI_KIND + " = ? "
        + " AND "
        + COLUMN_USER_NO + " = ? "
        + ") ";

    /** Select クエリ：ブックマーク1件NOUSER取得 */
    private static final String SELECT_RECORDS_NOUSER =
            "SELECT * "
            + " FROM " + TABLE_NAME
            + " WHERE "
            + " ( "
            + COLUMN_CONTENTS_NAME + " = ? "
            + " AND "
            + COLUMN_SIORI_KIND + " = ? "
            + ") ";

      /** Select クエリ：ブックマーク1件ALLUSER取得 */
    private static final String SELECT_RECORDS_ALLUSER =
            " SELECT "
            + COLUMN_CONTENTS_NAME + ", "
            + COLUMN_SIORI_KIND + ", "
            + COLUMN_FLOW_ID + ", "
            + COLUMN_CHAR_ID + ", "
            + COLUMN_WORD_ID + ", "
            + COLUMN_BLOCK_NO + ", "
            + COLUMN_OFFSET + ", "
            + COLUMN_SEC_DIR_START + ", "
            + COLUMN_SEC_CLIPPING + ", "
            + COLUMN_USER_NO
            + " FROM " + TABLE_NAME
            + " WHERE "
            + " ( "
            + COLUMN_CONTENTS_NAME + " = ? "
            + " AND "
            + COLUMN_USER_NO + " = '' "
            + ") ";

    /** Select クエリ：ブックマーク1件Select(User) */
    private static final String SELECT_RECORDS_USER =
            " SELECT "
            + COLUMN_CONTENTS_NAME + ", "
            + COLUMN_SIORI_KIND + ", "
            + COLUMN_FLOW_ID + ", "
            + COLUMN_CHAR_ID + ", "
            + COLUMN_WORD_ID + ", "
            + COLUMN_BLOCK_NO + ", "
            + COLUMN_OFFSET + ", "
            + COLUMN_SEC_DIR_START + ", "
            + COLUMN_SEC_CLIPPING + ", "
            + COLUMN_USER_NO
            + " FROM " + TABLE_NAME
            + " WHERE "
            + " ( "
            + COLUMN_CONTENTS_NAME + " = ? "
            + " AND "
            + COLUMN_USER_NO + " = ? "
            + " ) ";


    /** Select クエリ：コンテンツ名とシオリ種別でのSELECT句 */
    private static final String SELECT_CONTENTS_NAME_WHERE_SIORI_KIND =
        " SELECT " + COLUMN_CONTENTS_NAME
        + " FROM " + TABLE_NAME
        + " WHERE "
        + COLUMN_SIORI_KIND + " = ? "
        + " AND " + COLUMN_USER_NO        + " = ?";

    /** Delete WHERE句：コンテンツ名とシオリ種別での削除 */
    private static final String WHERE_PRIMARY =
            " ( "
            + COLUMN_CONTENTS_NAME + " = ? "
            + " AND "
            + COLUMN_SIORI_KIND + " = ? "
            + " AND "
            + COLUMN_USER_NO + " = ? "
            + ") ";

    /** Delete WHERE句：コンテンツ名とシオリ種別での削除 */
    private static final String WHERE_PRIMARY_NOUSER =
        " ( "
        + COLUMN_CONTENTS_NAME + " = ? "
        + " AND "
        + COLUMN_SIORI_KIND + " = ? "
        + ") ";

    /** Delete WHERE句：シオリ種別での削除 */
    private static final String WHERE_SIORI_KIND =
        " ( "
        + COLUMN_SIORI_KIND + " = ? "
        + " AND "
        + COLUMN_USER_NO + " = ? "
        + ") ";

    /** Delete WHERE句：コンテンツ名とユーザーNoでの削除 */
    private static final String WHERE_USER =
            " ( "
            + COLUMN_CONTENTS_NAME + " = ? "
            + " AND "
            + COLUMN_USER_NO + " = ? "
            + " ) ";

    /** Delete WHERE句：コンテンツ名でALLUSERでの削除 */
    private static final String WHERE_ALLUSER =
            " ( "
            + COLUMN_CONTENTS_NAME + " = ? "
            + " AND "
            + COLUMN_USER_NO + " = '' "
            + ") ";


    /** Where句：一時ブックマークの条件etc */
    private static final String WHERE_NOVEL =
        " ( "
        + COLUMN_SIORI_KIND + " = ?"
        + " AND "
        + COLUMN_USER_NO + " = ? "
        + ")";
    private static final String WHERE_FOR_DELETE_ALL =
            " ( "
            + COLUMN_CONTENTS_NAME + " = ? "
            + " AND "
            + COLUMN_USER_NO + " = ? "
            + " ) ";

    private static final String SELECT_ALL_NOUSER_SQL = "SELECT * ";


    /**
     * <pre>
     * SELECT_CONTENTS_COUNT_SQLの解説
     * テーブル（T_BookMark）の指定したシオリ種別・ユーザーNoのレコードをSELECTする。
     *
     * そのSELECTを内部のサブクエリとして
     * サブクエリでSELECTしたレコードの件数をCOUNTする。
     * </pre>
     */


    public T_BookMarkForViewerDao(final SQLiteDatabase dataBase) {
        // Hands the database and table name to BaseDao; the mDataBase field used by the methods
        // below is inherited from it.
        super(dataBase, TABLE_NAME);

        // テーブルが存在しない場合はテーブルを作成する
        if (!isExistsTable()) {
            // CREATE_TABLE_SQL has no IF NOT EXISTS, so the existence check keeps a later
            // construction from failing.
            dataBase.execSQL(CREATE_TABLE_SQL);
        }
    }

    private void rebuildDatabase(SQLiteDatabase dataBase){
        Cursor cursor = dataBase.rawQuery("PRAGMA table_info('".concat(TABLE_NAME).concat("')"),null);
        cursor.moveToFirst();
        Boolean isReBuild = false;
        // userNo列が主キーに含まれていなければ再構築する
        while(cursor.isAfterLast() == false){
            String str = cursor.getString(1);
            int pk = cursor.getInt(5);
            // Only the userNo row decides: found with pk 0 it marks a rebuild. If the table has no
            // userNo column at all, the loop runs out with isReBuild still false and the table is
            // left unchanged.
            if(str.equals(COLUMN_USER_NO)){
                if(pk == 0) isReBuild= true;
                break;
            }
            cursor.moveToNext();
        }
        cursor.close();
        if(isReBuild == true){

            // Reads every row with all columns before the table is dropped, so the rows can be
            // reinserted afterwards.
            Cursor rebuildCursor =
                dataBase.query(TABLE_NAME, null, null, null, null, null, null);
            // Calling getCount makes the cursor run its query before the DROP below; the returned
            // value is not kept.
            rebuildCursor.getCount();
            dataBase.execSQL("DROP TABLE ".concat(TABLE_NAME));
            // Recreates the table with userNo, default '', as the third primary-key column.
            dataBase.execSQL(CREATE_TABLE_SQL);
            if (rebuildCursor.getCount() > 0) {
                rebuildCursor.moveToFirst();
                while(rebuildCursor.isAfterLast() == false){
                    // Each old row is reinserted with a null userNo, so insert omits the column
                    // and '' is stored; a row whose key matches one already copied is rejected by
                    // insert.
                    insertWithUserNo(rebuildCursor, null);
                    rebuildCursor.moveToNext();
                }
            }
            rebuildCursor.close();

        }
    }

    /**
     * Reads cursor columns 0 to 8 by position and passes them to insert in the same order:
     * content, kind, flow, char, word, block, offset, section-directory start and clipping offset.
     * The cursor must list its columns in that order, as the table and SELECT_RECORDS do.
     */
    public long insertWithUserNo(Cursor eachCursor, String userNo) {
        return insert(eachCursor.getString(0),eachCursor.getInt(1),eachCursor.getLong(2),eachCursor.getInt(3),eachCursor.getInt(4),eachCursor.getInt(5),eachCursor.getInt(6),eachCursor.getInt(7),eachCursor.getInt(8),userNo);
    }

    /**
     * <pre>
     * レコードの登録を行います。
     * </pre>
     *
     * @param contentsName コンテンツ名
     * @param sioriKind 栞の種類（シオリ種別）
     * @param flowId フローＩＤ
     * @param charId 文字ＩＤ
     * @param wordId 単語ＩＤ
     * @param blockNo ブロックNO
     * @param offset オフセット
     * @param secDirStartPos セクションディレクトリ開始位置
     * @param secClippingOffset セクションディレクトリの内容開始位置
     * @param userNo ユーザーNo
     *
     * @return 結果
     */
    public long insert(final String contentsName, final int sioriKind, final long flowId, final int charId, final int wordId, final int blockNo, final long offset, final int secDirStartPos, final int secClippingOffset, final String userNo) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_CONTENTS_NAME, contentsName);
        values.put(COLUMN_SIORI_KIND, sioriKind);
        values.put(COLUMN_FLOW_ID, flowId);
        values.put(COLUMN_CHAR_ID, charId);
        values.put(COLUMN_WORD_ID, wordId);
        values.put(COLUMN_BLOCK_NO, blockNo);
        values.put(COLUMN_OFFSET, offset);
        values.put(COLUMN_SEC_DIR_START, secDirStartPos);
        values.put(COLUMN_SEC_CLIPPING, secClippingOffset);
        // This timestamp is what getOldestRecord sorts on.
        values.put(COLUMN_TIME, getTime());
        // With a null userNo the column is left out, so the table default '' applies; these are
        // the rows readAllUser finds.
        if (userNo != null)
            values.put(COLUMN_USER_NO, userNo);

        // Returns the new row id, or -1 when the insert fails, for example when a row with the
        // same content, kind and userNo already exists.
        return mDataBase.insert(TABLE_NAME, null, values);
    }

    /**
     * <pre>
     * レコードの削除を行います。
     * </pre>
     *
     * @param sioriKind 栞の種類（シオリ種別）
     * @param userNo ユーザーNo
     *
     * @return 結果
     */
    public long delete(final Integer sioriKind, final String userNo) {
        // Removes the entry of this kind for every content of one user.
        String[] where = {
          String.valueOf(sioriKind),
          userNo
        };

        return mDataBase.delete(TABLE_NAME, WHERE_SIORI_KIND, where);
    }

    /**
     * <pre>
     * レコードの削除を行います。
     * コンテンツ名とシオリ種別で消す
     * </pre>
     *
     * @param contentsName コンテンツ名
     * @param sioriKind 栞の種類（シオリ種別）
     * @param userNo ユーザーNo
     *
     * @return 結果
     */
    public long delete(final String contentsName, final Integer sioriKind, final String userNo) {
        String[] where = {
            contentsName,
            String.valueOf(sioriKind),
            userNo
        };

        // Binds all three primary-key columns, so at most one row is removed; the return is the
        // count removed.
        return mDataBase.delete(TABLE_NAME, WHERE_PRIMARY, where);
    }

    /**
     * <pre>
     * ブックマーク・しおりの削除を行います。
     * </pre>
     *
     * @param contentsName コンテンツ名
     * @param userNo ユーザーNo
     *
     * @return 結果
     */
    public long deleteAll(final String contentsName, final String userNo) {
        String[] where = {
            contentsName,
            userNo
        };

        // Removes every kind for this content and user and returns how many rows went.
        return mDataBase.delete(TABLE_NAME, WHERE_FOR_DELETE_ALL, where);
    }


    /***********************************************************
     * ******************      SELECT句     ********************
     * *********************************************************
     */

    /**
     * <pre>
     * コンテンツ名とシオリ種別に該当するデータを取得します。
     * </pre>
     *
     * @param contentsName コンテンツ名
     * @param sioriKind 栞の種類
     * @param userNo ユーザーNo
     *
     * @return 検索結果
     */
    public Cursor read(final String contentsName, final Integer sioriKind, final String userNo) {
        String[] where = {
            contentsName,
            String.valueOf(sioriKind),
            userNo
        };
        // Because the three values form the primary key, the cursor holds at most one row.
        return mDataBase.rawQuery(SELECT_RECORDS, where);
    }

    /**
     * <pre>
     * コンテンツ名とシオリ種別に該当するデータを取得します。
     * </pre>
     *
     * @param contentsName コンテンツ名
     * @param sioriKind 栞の種類
     *
     * @return 検索結果
     */
    public Cursor readNoUser(final String contentsName, final Integer sioriKind) {
        // With no userNo condition this can return one row per user. SELECT * also returns the
        // timestamp and userNo after the first nine columns, and positions 0 to 8 still match what
        // insertWithUserNo reads.
        String[] where = {
            contentsName,
            String.valueOf(sioriKind),
        };
        return mDataBase.rawQuery(SELECT_RECORDS_NOUSER, where);
    }

    /**
     * <pre>
     * シオリ種別とユーザーNoに該当するデータを取得します。
     * </pre>
     *
     * @param sioriKind 栞の種類
     * @param userNo ユーザーNo
     *
     * @return 検索結果
     */
    public Cursor read(final Integer sioriKind, final String userNo) {
        String[] where = {
            String.valueOf(sioriKind),
            userNo
        };
        // Returns the entries of one kind for one user, one per content, with no set order.
        return mDataBase.rawQuery(SELECT_ALL_NOVEL_RECORDS, where);
    }


    /**
     * <pre>
     * コンテンツ名に該当するユーザー無しのデータを取得します。
     * </pre>
     *
     * @param contentsName コンテンツ名
     *
     * @return 検索結果
     */
    public Cursor readAllUser(final String contentsName) {
        String[] where = {
            contentsName,
        };
        // Matches only rows whose userNo is '', which are the rows inserted with a null userNo;
        // entries of every kind for the content come back.
        return mDataBase.rawQuery(SELECT_RECORDS_ALLUSER, where);
    }

    /**
     * <pre>
     * コンテンツ名に該当するユーザーのデータを取得します。
     * </pre>
     *
     * @param contentsName コンテンツ名
     * @param userNo ユーザーNo
     *
     * @return 検索結果
     */
    public Cursor readUser(final String contentsName, final String userNo) {
        String[] where = {
            contentsName,
            userNo
        };
        // Returns this user's entries of every kind for the content, at most one per kind.
        return mDataBase.rawQuery(SELECT_RECORDS_USER, where);
    }

    /**
     * <pre>
     * コンテンツ名(全ユーザー)に該当するデータを取得します。
     * </pre>
     *
     * @param contentsName コンテンツ名
     * @param userNo ユーザーNo
     *
     * @return 検索結果
     */
    public Cursor readAll(final String contentsName, final String userNo) {
        String[] where = {
            contentsName,
        };
        return mDataBase.rawQuery(SELECT_RECORDS_ALLUSER, where);
    }

    /**
     * <pre>
     * コンテンツ数を取得します。
     * </pre>
     *
     * @param sioriKind 栞の種類
     * @param userNo ユーザーNo
     *
     * @return コンテンツ数
     */
    public int getContentsCount(final Integer sioriKind, final String userNo) {
        String[] where = {
            String.valueOf(sioriKind),
            userNo
        };
        // The subquery yields one contentsName per matching row. With kind and user fixed, the
        // primary key makes each content appear once, so the count equals the number of contents;
        // three books bookmarked for user "1" give 3.
        Cursor cursor = mDataBase.rawQuery(SELECT_CONTENTS_COUNT_SQL, where);

        cursor.moveToFirst();
        int retVal = 0;
        // COUNT always produces one row; the check only leaves retVal at 0 if the cursor is empty.
        if (cursor.getCount() != 0) {
            // カーソルから値を取得
            retVal = cursor.getInt(cursor.getColumnIndex(COLUMN_COUNT));
        }

        // Closed here because only the number is returned.
        cursor.close();

        return retVal;
    }

    /**
     * <pre>
     * シオリ種別内で一番登録日時が古い栞を取得します。
     * </pre>
     *
     * @param sioriKind 栞の種類
     * @param userNo ユーザーNo
     *
     * @return 結果
     */
    public String getOldestRecord(final Integer sioriKind, final String userNo) {
        String[] where = {
            String.valueOf(sioriKind),
            userNo
        };
        // Ascending timestamp order with LIMIT 1 selects the content whose entry of this kind and
        // user was saved first.
        Cursor cursor = mDataBase.rawQuery(SELECT_OLDEST_CONTENTS_NAME_SQL, where);

        cursor.moveToFirst();
        String retVal = null;
        if (cursor.getCount() != 0) {
            // カーソルから値を取得
            retVal = cursor.getString(cursor.getColumnIndex(COLUMN_CONTENTS_NAME));
        }

        cursor.close();

        // null when the user has no entry of this kind; otherwise the content name of the oldest
        // entry.
        return retVal;
    }
}
