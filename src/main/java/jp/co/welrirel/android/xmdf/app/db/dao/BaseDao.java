/*
 * Abstract base for the table DAOs: it holds the SQLiteDatabase and the table name given by the
 * subclass constructor. Subclasses check sqlite_master through it to create their table on first
 * use, and begin, commit and end wrap SQLiteDatabase transactions. The string constants are SQL
 * fragments padded with spaces so that subclasses can concatenate them into statements.
 */
package jp.co.welrirel.android.xmdf.app.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;

/**
 * DB  モデルクラスを生成するため  Daoオブジェクトの親
 */
public abstract class BaseDao{


    /**UTILS**/
    private static final String IS_EXISTS_TABLE_SQL = " SELECT "
                                                    + " COUNT(*) AS count"
                                                    + " FROM "
                                                    + " sqlite_master "
                                                    + " WHERE "
                                                    + " (  type = 'table'"
                                                    + "  AND "
                                                    + " name = ? ) ";
    /**
     * 現在時刻を返す。
     * @return Unix時刻（ミリ秒、ミリ秒部分は0）
     */
    public static long getTime() {
        // Zeroing the millisecond field truncates to whole seconds, e.g. a call at 12:00:05.789
        // returns the time for 12:00:05.000.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTimeInMillis();
    }

    /******* isExistTable  start******/
    public static final boolean isExistsTable(final SQLiteDatabase db, final String name) {
        // COUNT(*) always yields one row, so the result rests on the count value: 1 for an
        // existing table with this name gives true, 0 gives false.
        boolean result = false;
        Cursor cursor =
            db.rawQuery(IS_EXISTS_TABLE_SQL, new String[]{name});
        cursor.moveToFirst();
        if (cursor.getCount() != 0) {
            result = cursor.getInt(cursor.getColumnIndex(COLUMN_COUNT)) == 0 ?  false : true;
        }
        cursor.close();
        return result;
    }

    public boolean isExistsTable(){
        return isExistsTable(mDataBase,mTableName);
    }

    /**
     * 動的SQL生成用
     * SQLOBJECT　　　/*****************************************************/
    public static  final String  SELECT = " SELECT ";
    /**
     * Every fragment has a leading and trailing space, so SELECT + "value" + FROM + "T_BookConfig"
     * gives " SELECT value FROM T_BookConfig" without manual spacing.
     */
    public static  final String  FROM   = " FROM ";
    public static  final String  WHERE  = " WHERE ";
    public static  final String  ORDER_BY = " ORDER BY ";
    public static  final String  OFFSET = " OFFSET ";
    public static  final String  LIMIT = " LIMIT ";
    public static  final String  AND = " AND ";
    public static  final String  OR = " OR ";
    public static  final String  RANDOM = " RANDOM() ";
    public static  final String  AS = " AS ";
    public static  final String  CONSTRAINT_KEYS = " CONSTRAINT KEYS ";
    public static  final String  PRIMARY_KEY = " PRIMARY KEY ";
    public static  final String  NOT_NULL = " NOT NULL ";
    public static  final String  CREATE_TABLE = " CREATE TABLE ";
    public static  final String  AUTO_INCREMENT = " AUTOINCREMENT ";
    public static  final String  DESC = " DESC ";

    /**TYPE　　/*****************************************************/
    public static  final String  COUNT = " COUNT ";
    public static  final String  TYPE_INTEGER = " INTEGER ";
    public static  final String  TYPE_BLOG = " BLOG ";
    public static  final String  TYPE_TEXT = " TEXT ";
    /**
     * Alias that must match the AS count in IS_EXISTS_TABLE_SQL, since isExistsTable looks the
     * column up by this name.
     */
    private static  final String  COLUMN_COUNT = "count";

    /**　SQLITEDATABASE               *********************************/
    protected SQLiteDatabase mDataBase = null;
    private String mTableName = null;

    public BaseDao(SQLiteDatabase db,String tableName){

        mDataBase = db;
        mTableName = tableName;
    }


    public void begin(){
        // Callers must pair begin with end in a finally block and call commit just before end;
        // without commit, end rolls the transaction back.
        mDataBase.beginTransaction();
    }
   public void commit(){
        mDataBase.setTransactionSuccessful();
   }

   public void end(){
       mDataBase.endTransaction();
   }


    public long deleteAll(){
        // A null where clause deletes every row of the subclass's table and returns how many were
        // removed.
        return mDataBase.delete(mTableName, null, null);
    }



}
