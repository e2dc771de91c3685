package jp.co.welrirel.android.xmdf.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.provider.BaseColumns;

import java.io.ByteArrayOutputStream;

import jp.co.welrirel.android.xmdf.app.db.dao.T_BookIconDao;

/**
 * t_book_iconへのアクセス用クラス
 * 
 */
public class T_BookIcon {
	/** コンテンツ名の列名 "_id" */
	public static final String COLUMN_CONTENTS_NAME = BaseColumns._ID;
	/** 辞書アイコンの種類の列名 "kind" */
	public static final String COLUMN_KIND = "kind";
	/** 辞書アイコンの列名 "icon" */
	public static final String COLUMN_ICON = "icon";
	/** 辞書名の列名 "name" */
	public static final String COLUMN_NAME = "name";
	
	/**
	 * 種類KEY。ネットワーク辞書アイコン
	 */
	public static final int KIND_NET_DICT = 0;
	/**
	 * 種類KEY。内部辞書のアイコン
	 */
	public static final int KIND_INSIDE_DICT = 1;
	
	/** 設定値のTRUE */
	public static final int VALUE_TRUE_INT = 1;
	/** 設定値のFALSE */
	public static final int VALUE_FALSE_INT = 0;	

	private T_BookIconDao mBookIconDao = null;
	
	/**
	 * コンストラクタ<BR>
	 * @param 
	 * 		  database 
	 * 		  DB書き込みオブジェクト
	 */
	public T_BookIcon(SQLiteDatabase database) {
		mBookIconDao = new T_BookIconDao(database);
	}
	
	
	/**
	 * 
	 * 1つのトランザクションに複数のINSERTを含めるための、トランザクション開始制御用
	 */
	public void begin() {
		// Lets a caller group many noTransactionInsert calls. Call end in a finally block so the
		// transaction is always closed.
		mBookIconDao.begin();
	}
	
	/**
	 * 
	 * 1つのトランザクションに複数のINSERTを含めるための、トランザクション成功制御用
	 */	
	public void commit() {
		mBookIconDao.commit();
	}
	
	
	/**
	 * 
	 * 1つのトランザクションに複数のINSERTを含めるための、トランザクション完了制御用
	 */	
	public void end() {
		mBookIconDao.end();
	}
	

	/**
	 * 引数のContentValuesに含まれる値でテーブルに新規レコード挿入を行います。
	 * 準備済のトランザクション(begin)にINSERTを含めるために、トランザクション制御を行いません。
	 * 
	 * @param values
	 * 		挿入する値
	 * @return long 挿入した行のインデックス番号
	 */
	public long insert(ContentValues values) {
		// This does no delete and no transaction, so repeated calls can store several rows for one
		// contentId.
		return mBookIconDao.insert(values);
	}
	
	public long noTransactionInsert(int kind, String contentId,
			String name, Bitmap image) {

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
        // PNG is lossless, so the quality argument 100 has no effect. A null image throws before
        // anything is written.
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        byte[] icon =  out.toByteArray();
        
        // Icons built from a Bitmap are always stored with checked set to 1.
        int checked = 1;
        
        return noTransactionInsert(kind, contentId, name, icon, checked);
	}

	/**
	 * Writes the row without first removing an existing one for the contentId. It only joins a
	 * grouped transaction between begin() and end().
	 */
	public long noTransactionInsert(int kind, String contentId,
			String name, byte[] icon, int checked) {
		return mBookIconDao.insert(kind, contentId, name, icon, checked);
	}

	public long insert(int kind, String contentId,
			String name, Bitmap image) {

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        byte[] icon =  out.toByteArray();
        
        int checked = 1;
        
        return insert(kind, contentId, name, icon, checked);
	}

	public long insert(int kind, String contentId,
			String name, byte[] icon, int checked) {
		long rows = 0;
		mBookIconDao.begin();
		try {
			// The old row for this contentId is removed inside the same transaction, so the insert
			// replaces it instead of adding a duplicate.
			delete(contentId);
			rows = mBookIconDao.insert(kind, contentId, name, icon, checked);
			mBookIconDao.commit();
		} finally {
			// If delete or insert throws, commit is skipped and end closes the transaction without
			// marking it successful.
			mBookIconDao.end();
		}
		return rows;
		
	}
	
	/**
	 * 引数の条件に一致するレコードを削除します。<br>
	 * 
	 * @param whereClause
	 *            WHERE句
	 * @param where
	 *            WHERE句の値
	 * @return long 削除したレコード数が返ります。
	 */
	public long delete(String whereClause, String[] where) {
		return mBookIconDao.delete(whereClause, where);
	}
	
	/**
	 * コンテンツIDに一致するレコードを削除します。
	 * @param contentId
	 * @return 削除したレコード数
	 */
	public long delete(String contentId) {
		return mBookIconDao.delete(contentId); 
	}
	
	public long delete(int kind) {
		return mBookIconDao.delete(kind);
	}
	
	public int getCount(int kind) {
		return mBookIconDao.getCount(kind);
	}
	
	
	/**
	 * contentIdに対するレコードの情報を更新します。<br>
	 * 
	 * @param contentId
	 *            コンテンツID
	 * @param values
	 *            レコードに対する更新列名を列名＝値の形式で定義します。
	 * @return int 更新したレコード数が返ります。
	 */
	public int update(String contentId, ContentValues values) {
		return mBookIconDao.update(contentId, values);
	}
	
	/**
	 * 引数の条件に一致するレコードの情報を更新します。<br>
	 * 
	 * @param values
	 *            レコードに対する更新列名を列名＝値の形式で定義します。
	 * @param whereClause
	 *            WHERE句
	 * @param whereArgs
	 *            WHERE句の値
	 * @return int 更新したレコード数が返ります。
	 */
	public int update(ContentValues values, String whereClause, String[] whereArgs) {
		return mBookIconDao.update(values , whereClause, whereArgs); 
	}
	
	/**
	 * 全件読み込みます。
	 * @return 	    Cursor 
	 */
	public Cursor readAll() {
		return mBookIconDao.readAll();
	}

	/**
	 * 指定チェックに一致するレコードを返します。<br>
	 * 
	 * @param checked
	 * 				チェックの値
	 * @return Cursor
	 */
	public Cursor readWhereChecked(int checked) {
		return mBookIconDao.readWhereChecked(checked);
	}
	
	
	/**
	 * 引数の条件一致データを取得します。<br>
	 * 
	 * @param colums
	 *            問い合わせするカラム名。NULLを指定した場合はすべての値を返します。
	 * @param selection
	 *            WHERE句 — 問い合わせ条件を指定します(問い合わせの行のフィルタリング)。
	 *            また?を渡すと選択引数が得られ、 問い合わせを行う前に選択引数の配列にある値で置き換えられます。
	 * @param selectionArgs
	 *            選択項目の値です。
	 * @param orderBy
	 *            問い合わせ結果のソート順を定義します。
	 * @return Cursor
	 */
	public Cursor query(String[] colums, String selection,
			String[] selectionArgs, String orderBy) {
		return mBookIconDao.query(colums, selection, selectionArgs, orderBy);
	}
	
	/**
	 * 指定コンテンツIDに一致するレコードを返します。<br>
	 * 
	 * @param contentId
	 *                コンテンツID
	 * @return 	   Cursor
	 */
	public Cursor read(String contentId) {
		return mBookIconDao.read(contentId);
	}
	
	/**
	 * 指定種類に一致するレコードを返します。<br>
	 * 
	 * @param kind
	 *                  種類(KIND_NET_DICT or KIND_INSIDE_DICT)
	 * @return 	   Cursor
	 */
	public Cursor readWhereKind(int kind) {
		return mBookIconDao.readWhereKind(kind);
	}
	
	
	/**
	 * 指定コンテンツIDに一致するアイコンを取得します。<br>
	 * 
	 * @param contentId
	 *                  コンテンツID
	 * @return 	   Cursor
	 */
	public Cursor readIcon(String contentId) {
		return mBookIconDao.readIcon(contentId);
	}
	
	
	/**
	 * 指定コンテンツIDに一致する辞書名を取得します。<br>
	 * 
	 * @param contentId
	 *                 コンテンツID
	 * @return 	   Cursor
	 */
	public Cursor readName(String contentId) {
		return mBookIconDao.readName(contentId);
	}


	
	/**
	 * 引数のコンテンツIDに一致する辞書アイコンを取得します。<br>
	 * 
	 * @param contentId
	 * 
	 * @return 辞書アイコン。該当なしの場合はnull
	 */
	public byte[] readIconByteArray(String contentId) {
		byte[] iconImg = null;
		Cursor cursor = mBookIconDao.readIcon(contentId);
		// No match returns null. When several rows match, only the first is used.
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			iconImg = cursor.getBlob(cursor.getColumnIndex(T_BookIcon.COLUMN_ICON));
		}
		cursor.close();
		return iconImg;
	}

	/**
	 * 引数のコンテンツIDに一致する辞書名を取得します。<br>
	 * 
	 * @param contentId
	 * 
	 * @return 辞書名。該当なしの場合はnull
	 */
	public String readNameString(String contentId) {
		String name = null;
		Cursor cursor = mBookIconDao.readName(contentId);
		// No match returns null. When several rows match, only the first name is used.
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			name = cursor.getString(cursor.getColumnIndex(T_BookIcon.COLUMN_NAME));
		}
		cursor.close();
		return name;
	}

	
}
