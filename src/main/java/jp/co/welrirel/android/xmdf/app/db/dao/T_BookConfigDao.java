/*
 * Stores integer settings as key/value rows in T_BookConfig, where a NULL contents_id marks a
 * common setting and a set contents_id ties the setting to one contents. The constructor creates
 * the table when it is missing. Inserts add rows without replacing them, and the read methods
 * return the value of the first matching row or -1. The readAll, readByContentId and readCommon
 * cursors return key and value for the caller to iterate and close.
 */
package jp.co.welrirel.android.xmdf.app.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class T_BookConfigDao extends BaseDao{

    /**テーブル名*******/
    private static final String TABLE_NAME = "T_BookConfig";

    /**ColumnName*******/
    public static final String COLUMN_KEY = "key";
    public static final String COLUMN_VALUE = "value";
    public static final String COLUMN_CONTENTSID = "contents_id";



    /**
     * Only the select list; callers append FROM, the table name and their own WHERE clause.
     */
    private static final String SELECT_ALL_SQL = " SELECT "
        + "key,"
        + " value";
    /**
     * Binds the key as its single argument; read(int) appends the contents_id IS NULL condition
     * after it.
     */
    private static final String WHERE_VALUE = " WHERE "
        + " ( "
        + COLUMN_KEY + " = ? "
        + " ) ";

    /** 2つのカラムが一致した行を対象 */
    private static final String WHERE_VALUE_CONTENTSID = " WHERE "
        + " ( "
        + COLUMN_KEY + " = ? "
        + AND
        + COLUMN_CONTENTSID + " = ? "
        + " ) ";

    /**
     * There is no primary key or unique constraint, so inserting the same key and contents_id
     * twice keeps both rows and reads return whichever comes first.
     */
    private static final String CREATE_TABLE_SQL = CREATE_TABLE
        + "T_BookConfig(key INTEGER"
        + " , value INTEGER"
        + " , contents_id TEXT"
        + " )";

    public T_BookConfigDao(SQLiteDatabase db){
        super(db, TABLE_NAME);

        // Creating the table here means every other method can assume it exists once the DAO is
        // built.
        if(!isExistsTable()){
            db.execSQL(CREATE_TABLE_SQL);
        }
    }

    /***************************************************** insert start
    */

    /**
     * T_BookConfigテーブルに1行登録(共通) する
     * @param column_key 挿入するレコードのkeyカラム
     * @param column_value 挿入するレコードのvalueカラム
     * @return 挿入したレコードの行_id 失敗した場合は-1
     */
    public long insert(int column_key,int column_value){
        // contents_id is left out, so the row is stored with NULL and counts as a common setting
        // for read(int), readAll and readCommon.
        ContentValues values = new ContentValues();

        values.put(COLUMN_KEY, Integer.valueOf(column_key));
        values.put(COLUMN_VALUE, Integer.valueOf(column_value));
        //T_BookConfigに登録する
        long ret = mDataBase.insert(TABLE_NAME, null, values);

        return ret;
    }
 /**
  * T_BookConfigテーブルに1行登録する
  * @param column_key 挿入するレコードのkeyカラム
  * @param column_value 挿入するレコードのvalueカラム
  * @param contents_id 挿入するレコードのcontents_idカラム
  * @return 挿入したレコードの行_id 失敗した場合は-1
  */
    public long insert(int column_key,int column_value,String contents_id) {
        ContentValues values = new ContentValues();

        values.put(COLUMN_KEY, Integer.valueOf(column_key));
        values.put(COLUMN_VALUE, Integer.valueOf(column_value));
        // A null contents_id is stored as NULL, giving the same common row as the two-argument
        // insert.
        values.put(COLUMN_CONTENTSID, contents_id);
            //T_BookConfigに登録する
        long ret = mDataBase.insert(TABLE_NAME, null, values);

        return ret;
    }

    /*****************************************************insert end
    */

    /***************************************************** delete start
    */
     /**
     * T_BookConfigテーブルのcolumn_keyカラムが引数と等しい行を削除する（共通）
     * @param conf_key 対象のconf_key
     * @return 削除された行の数
     */
     public long delete(int conf_key){
         // The int key is written into the SQL text and contents_id is not filtered, so both
         // common and per-contents rows with this key are removed.
         String whereClause = COLUMN_KEY + " = " + conf_key;

         return mDataBase.delete(TABLE_NAME, whereClause, null);
     }
     /**
      * T_BookConfigテーブルのcolumn_keyカラムとcolumn_contentsidカラムが引数と等しい行を削除する
      * @param conf_key 対象のconf_key
      * @param contents_id 対象のcontents_id
      * @return 削除された行の数
     */
     public long delete( int conf_key,String contents_id ){
         String whereClause = COLUMN_KEY + " = " + conf_key + AND+COLUMN_CONTENTSID + " = ?";
         // String.valueOf turns a null contents_id into the text "null", so null matches rows
         // holding that text, not common rows.
         return mDataBase.delete(TABLE_NAME, whereClause, new String[] { String.valueOf(contents_id) });
     }

    /*****************************************************delete end
    */

    /***************************************************** read start
    */

    /**
     * T_BookConfigテーブルからcolumn_keyが引数と等しい行を取得する(共通)
     * @param column_key 対象のcolumn_key
     * @return 取得したレコードのvalue
     */
     public int read(int column_key){

         // -1 stands for no matching row and cannot be told apart from a stored value of -1.
         int value = -1;

         String[] selectionArgs = {String.valueOf(column_key)};

         //Cursorを受け取る
         Cursor cursor = mDataBase.rawQuery(SELECT_ALL_SQL + FROM+TABLE_NAME + WHERE_VALUE + AND + COLUMN_CONTENTSID + " IS NULL ", selectionArgs);

         //一行目に移動
         cursor.moveToFirst();

         //_cursor.getCount()が0の時には条件に合ったデータが無かったということ
         if(cursor.getCount() != 0){

             value = cursor.getInt(cursor.getColumnIndex(COLUMN_VALUE));
         }

         cursor.close();

         return value;
     }
     /**
      * T_BookConfigテーブルからcolumn_keyが引数と等しい行を取得する
      * @param column_key 対象のcolumn_key
      * @param contents_id 対象のcontents_id
      * @return 取得したレコードのvalue
     */
    public int read(int column_key,String contents_id ){

        int value = -1;

        String[] selectionArgs = {String.valueOf(column_key),contents_id};

        // The key is inlined as a literal and only contents_id is bound: read(3, "abc") runs
        // SELECT value FROM T_BookConfig WHERE key = 3 AND contents_id = ? with "abc", and a null
        // contents_id is bound as the text "null".
        Cursor cursor = mDataBase.rawQuery(
                SELECT + COLUMN_VALUE + FROM +  TABLE_NAME
                + WHERE
                + COLUMN_KEY + " = " + column_key
                + AND
                + COLUMN_CONTENTSID + " = ?" , new String[] { String.valueOf(contents_id) });

        cursor.moveToFirst();

        if(cursor.getCount() != 0){

            // Only the first matching row's value is returned.
            value = cursor.getInt(cursor.getColumnIndex(COLUMN_VALUE));
        }
        cursor.close();

        return value;
    }

    /**
     * key = 2 の行の件数を返す
     * @return 件数、存在しない場合は-1
     */
    public int readKeyDirectionPrev(){
        // Returns how many rows have key 2, counting common and per-contents rows alike, not their
        // value: two such rows give 2, none give -1.
        int direction = -1;
        Cursor cursor = mDataBase.rawQuery(SELECT + COLUMN_VALUE + FROM + TABLE_NAME + WHERE + COLUMN_KEY + " = 2", null);
        cursor.moveToFirst();
        if (1 <= cursor.getCount()) {
            direction = cursor.getCount();
        }
        cursor.close();
        
        return direction;
    }
    /*****************************************************read end
    */

    /***************************************************** read all start
    */
    /**
     * T_BookConfigテーブルからcontents_idが一致する行を全て取得(共通も含む)
     * @return 取得したカーソル（key、valueのカラムが結果に含まれる）
     */
     public Cursor readAll(String contents_id){

         // Matches rows for this contents and common rows together with no ORDER BY, so a key
         // present in both comes back twice and the caller decides which one applies.
         return mDataBase.rawQuery(
                 SELECT_ALL_SQL + FROM +  TABLE_NAME
                 + WHERE
                 + COLUMN_CONTENTSID + " = ?"

                 + OR
                 + COLUMN_CONTENTSID + " IS NULL ",
                 new String[] { String.valueOf(contents_id) });

     }


     /***************************************************** read all end
    */


     /**
      * T_BookConfigテーブルからcontents_idカラムが引数と等しい行を取得する
      * @param contents_id 取得したい行のcontents_id
      * @return 取得したカーソル（key、valueのカラムが結果に含まれる）
      */
     public Cursor readByContentId(String contents_id){
         // Per-contents rows only; common rows are excluded.
         return mDataBase.rawQuery(
                 SELECT_ALL_SQL + FROM +  TABLE_NAME
                 + WHERE
                 + COLUMN_CONTENTSID + " = ?",
                 new String[] { String.valueOf(contents_id) });
     }

     /**
      * T_BookConfigテーブルからcontents_idカラムが、nullの行を取得する<br>
      * @return 取得したカーソル（key、valueのカラムが結果に含まれる）
      */
     public Cursor readCommon(){
         // Common rows only, those stored without a contents_id.
         return mDataBase.rawQuery(
                 SELECT_ALL_SQL + FROM +  TABLE_NAME
                 + WHERE
                 + COLUMN_CONTENTSID + " IS NULL ",
                 null);
     }
     
     public void deleteConfigKeyDirFromPrevVer() {
         // Deletes only the common key 2 rows and keeps the per-contents ones; a rawQuery
         // statement runs when its cursor is first moved, so moveToFirst is what executes the
         // DELETE.
         Cursor _query = mDataBase.rawQuery("DELETE FROM T_BookConfig WHERE key=2 AND contents_id IS NULL", null);
         _query.moveToFirst();
         _query.close();
     }


}
