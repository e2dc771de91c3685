/*
 * Keeps entries in T_BookIcon, one row per _id, each holding a kind, a display name, icon bytes
 * and a checked flag. The constructor creates the table when it is missing. Inserts, deletes and
 * updates return SQLiteDatabase's row id or row count. Every read method returns a raw cursor over
 * SELECT_ALL_SQL's columns or a single column, which the caller must close; getCount is the only
 * read that consumes its own cursor.
 */
package jp.co.welrirel.android.xmdf.app.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class T_BookIconDao extends BaseDao{

    /**テーブル名*******/
    private static final String TABLE_NAME = "T_BookIcon";
    /**ColumnName*******/
    /** 種別(辞典の種類を示す) */
    public static final String COLUMN_KIND = "kind";
    /** コンテンツ名(テーブルのユニークなキー項目) */
    public static final String COLUMN_CONTENTS_NAME = "_id";
    /** 名前 */
    public static final String COLUMN_NAME = "name";
    /** アイコン画像 */
    public static final String COLUMN_ICON = "icon";
    /** 表示チェック状態 */
    public static final String COLUMN_CHECKED = "checked";
    /** 件数 */
    private static final String COLUMN_COUNT = "count";

    /** ネット辞典 */
    public static final int KIND_NET_DICT = 0;
    /** 内部辞典 */
    public static final int KIND_INSIDE_DICT = 1;

    /** 表示 (true) */
    public static final int VALUE_TRUE_INT = 1;
    /** 非表示 (false) */
    public static final int VALUE_FALSE_INT = 0;

    /**
     * The column order kind, _id, name, icon, checked gives cursor positions 0 to 4 for every
     * query built on it.
     */
    private static final String SELECT_ALL_SQL = " SELECT "
                                    + COLUMN_KIND + ","
                                    + COLUMN_CONTENTS_NAME + ","
                                    + COLUMN_NAME + ","
                                    + COLUMN_ICON + ","
                                    + COLUMN_CHECKED;

    private static final String SELECT_ALL_WHERE_KIND = SELECT_ALL_SQL + FROM + TABLE_NAME
                                         + WHERE + COLUMN_KIND + " = ? ";

    private static final String SELECT_ALL_WHERE_CHECKED = SELECT_ALL_SQL + FROM + TABLE_NAME
                                            + WHERE + COLUMN_CHECKED + " = ? ";
    /**
     * Counts _id under the alias count, which getCount reads back by that name.
     */
    private static final String SELECT_COUNT_WHERE_KIND = " SELECT "
                                            + COUNT + "(" + COLUMN_CONTENTS_NAME + ") AS " + COLUMN_COUNT
                                            + FROM + TABLE_NAME
                                            + WHERE + COLUMN_KIND + " = ? ";
    private static final String SELECT_CONTENTS_ICON = " SELECT "
                                             + COLUMN_ICON
                                             + FROM + TABLE_NAME
                                                + WHERE + COLUMN_CONTENTS_NAME + " = ? ";
    private static final String SELECT_CONTENTS_RECORD = SELECT_ALL_SQL + FROM + TABLE_NAME
                                                + WHERE + COLUMN_CONTENTS_NAME + " = ? ";

    private static final String SELECT_CONTENTS_NAME = " SELECT "
                                             + COLUMN_NAME
                                             + FROM + TABLE_NAME
                                                + WHERE + COLUMN_CONTENTS_NAME + " = ? ";

    private static final String WHERE_FOR_DELETE = COLUMN_CONTENTS_NAME + " = ? ";



    /**
     * _id is the primary key and name and icon are NOT NULL, so an insert with a duplicate _id or
     * without a name or icon fails and returns -1.
     */
    private static final String CREATE_TABLE_SQL = CREATE_TABLE
    + TABLE_NAME
    + "("
    + COLUMN_KIND + TYPE_INTEGER
        + ","
    + COLUMN_CONTENTS_NAME  + TYPE_TEXT  + PRIMARY_KEY
        + NOT_NULL
        + ","
    + COLUMN_NAME + TYPE_TEXT  + NOT_NULL
        + ","
    + COLUMN_ICON + TYPE_BLOG + NOT_NULL
        + ","
        + COLUMN_CHECKED + TYPE_INTEGER
        + ")";


    public T_BookIconDao(SQLiteDatabase db) {

        super(db, TABLE_NAME);

        if(!isExistsTable()){
                db.execSQL(CREATE_TABLE_SQL);
        }
    }

    public long insert(ContentValues values){


        return mDataBase.insert(TABLE_NAME, null, values);
    }

    /**
     * checked is stored as given; VALUE_TRUE_INT and VALUE_FALSE_INT are the values the class
     * defines for it.
     */
    public long insert(int kind, String contentsName, String name, byte[] bin_icon, int checked){
        ContentValues values = new ContentValues();

        values.put(COLUMN_KIND, kind);
        values.put(COLUMN_CONTENTS_NAME, contentsName);
        values.put(COLUMN_NAME, name);
        values.put(COLUMN_ICON, bin_icon);
        values.put(COLUMN_CHECKED, checked);
        //T_BookIconテーブルに登録する


        return mDataBase.insert(TABLE_NAME, null, values);
    }


    public long delete(String where, String[] selectionArgs){

        return mDataBase.delete(TABLE_NAME, where, selectionArgs);
    }


    /**
     * Deletes the single row whose _id matches, returning 1, or 0 when none does.
     */
    public long delete(String conteintId){

        String[] whereArgs = {conteintId};

        return mDataBase.delete(TABLE_NAME, WHERE_FOR_DELETE, whereArgs);
    }


    public long delete(int kind){

        String[] whereArgs = {String.valueOf(kind)};

        // Removes every entry of one kind, e.g. delete(KIND_NET_DICT) clears all rows with kind 0.
        return mDataBase.delete(TABLE_NAME, COLUMN_KIND + " = ? ", whereArgs);

    }


    public int getCount(int kind){

        // count stays 0 when no row has the kind, since COUNT then yields a single row holding 0.
        int count = 0;

        Cursor cursor = null;

        //カーソルの取得
        String[] selectionArgs = { String.valueOf(kind) };

        cursor = mDataBase.rawQuery(SELECT_COUNT_WHERE_KIND, selectionArgs);

        //一行目に移動
        cursor.moveToFirst();

        if(cursor.getCount() != 0){

            count = cursor.getInt(cursor.getColumnIndex(COLUMN_COUNT));
        }

        //カーソルを閉じる
        cursor.close();

        return count;
    }



    public int update(String _id, ContentValues values){

        String[] whereArgs = new String[] {_id};
        int ret = -2 ;

        // Returns the number of rows changed, 0 when no row has this _id.
        ret =  mDataBase.update(TABLE_NAME, values,
                COLUMN_CONTENTS_NAME + " = " +   "?" , whereArgs);
        return ret;
    }


    public int update(ContentValues values, String where , String[] selectionArgs ){

        return mDataBase.update(TABLE_NAME, values,
                where , selectionArgs);
    }



    public  Cursor readAll(){

        // All rows, with no ORDER BY; the caller closes the cursor.
        return mDataBase.rawQuery(SELECT_ALL_SQL + FROM + TABLE_NAME, null);
    }


    public Cursor readWhereKind(int kind){

        String[] selectionArgs = {String.valueOf(kind)};

        return mDataBase.rawQuery(SELECT_ALL_WHERE_KIND, selectionArgs);
    }



    /**
     * checkedカラムが引数と等しい行を取得する
     * @param checked 表示チェック状態
     * @return 取得したカーソル
     */
    public Cursor readWhereChecked(int checked){

        String[] selectionArgs = {String.valueOf(checked)};

        // The flag is bound as text, but SQLite applies the column's INTEGER affinity in the
        // comparison, so "1" matches a stored 1.
        return mDataBase.rawQuery(SELECT_ALL_WHERE_CHECKED, selectionArgs);
    }

    public Cursor query(String[] columns, String selection,
            String[] selectionArgs, String orderBy) {

        return  mDataBase.query(TABLE_NAME, columns, selection, selectionArgs, null,null, orderBy);
    }

    public Cursor read(String conteintId){

        // Full record for one _id, at most one row since _id is the primary key.
        return read(conteintId,SELECT_CONTENTS_RECORD);
    }


    public Cursor readIcon(String conteintId){

        return read(conteintId, SELECT_CONTENTS_ICON);
    }




    public Cursor readName(String conteintId){

        return read(conteintId, SELECT_CONTENTS_NAME);
    }


    /**
     * Shared by read, readIcon and readName; each SQL string has one ? bound to the _id.
     */
    private Cursor read(String conteintId,String sql){
        String[] selectionArgs = {conteintId};

        return mDataBase.rawQuery(sql, selectionArgs);
    }



}
