/*
 * Keeps a T_BookHistory table of one row per contents name, each stamped with getTime when
 * inserted. The constructor creates the table when it is missing, the other methods pass straight
 * through to SQLiteDatabase, and read returns the name from the first row of an unordered select.
 */
package jp.co.welrirel.android.xmdf.app.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class T_BookHistoryDao extends BaseDao{


    //**Nameテーブル名***/
    private static final String TABLE_NAME = "T_BookHistory";

    /**ColumnName****/
    public static final String COLUMN_CONTENTS_NAME ="contentsName";
    public static final String COLUMN_TIME ="timestamp";

    private static final String SELECT_ALL_SQL = " SELECT "
                                     + COLUMN_CONTENTS_NAME;

    /**
     * contentsName is the primary key, so inserting a name already present fails and
     * SQLiteDatabase.insert returns -1; the name must be deleted first to store a new timestamp.
     */
    private static final String CREATE_TABLE_SQL = CREATE_TABLE
                                       +TABLE_NAME
                                       + "("
                                       +  COLUMN_CONTENTS_NAME + TYPE_TEXT
                                       + PRIMARY_KEY
                                       + NOT_NULL
                                       + ", "
                                       + COLUMN_TIME + TYPE_INTEGER
                                       + ")"
                                       ;



    public T_BookHistoryDao(SQLiteDatabase db) {
        super(db, TABLE_NAME);
        if(!isExistsTable()){
            db.execSQL(CREATE_TABLE_SQL);
        }
    }


    public long insert(ContentValues values) {

        return mDataBase.insert(TABLE_NAME, null,values);
    }

    public long insert(String name) {
        ContentValues values = new ContentValues();

        values.put(COLUMN_CONTENTS_NAME, name);
        // The timestamp is in milliseconds, truncated to whole seconds.
        values.put(COLUMN_TIME, getTime());

        long ret = mDataBase.insert(TABLE_NAME, null, values);

        return ret;
    }


    public long delete(String where,String[] selectionArgs) {

        return mDataBase.delete(TABLE_NAME, where,selectionArgs);
    }

    public long delete(String name) {
        // The name is bound as an argument, so any text is matched literally.
        return mDataBase.delete( TABLE_NAME, COLUMN_CONTENTS_NAME +" = ? ", new String[] {name});
    }



    public Cursor query(String[] columns, String selection,
            String[] selectionArgs, String orderBy) {

        return  mDataBase.query(TABLE_NAME, columns, selection, selectionArgs, null,null, orderBy);
    }


    public Cursor readCursor(){
        return mDataBase.rawQuery(
            SELECT_ALL_SQL + FROM +  TABLE_NAME,
            null);
    }




    /**
     * With no ORDER BY the SQL does not fix which row comes first; null is returned when the table
     * is empty.
     */
    public String read(){

        String name = null;

        //Cursorを受け取る
        Cursor cursor = readCursor();

        //一行目に移動
        if(cursor.getCount() != 0){
            cursor.moveToFirst();
            name = cursor.getString(cursor.getColumnIndex(COLUMN_CONTENTS_NAME));
        }

        //カーソルを閉じる
        cursor.close();

        return name;

    }
}
