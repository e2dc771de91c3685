package jp.co.welrirel.android.xmdf.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jp.co.welrirel.android.xmdf.app.db.dao.T_BookHistoryDao;

/**
 * 閲覧履歴へのアクセスを提供するクラス。
 */
public class T_BookHistory {
	/** コンテンツ名の列名 */
	public static final String COLUMN_CONTENTS_NAME = "contentsName";
	/** 時間の列名 */
	public static final String COLUMN_TIME = "timestamp";

	private T_BookHistoryDao mBookHistoryDao = null;

	/**
	 * コンストラクタ<BR>
	 * 
	 * @param database
	 *            DB書き込みオブジェクト
	 */
	public T_BookHistory(SQLiteDatabase database) {
		mBookHistoryDao = new T_BookHistoryDao(database);
	}

	/**
	 * 引数のContentValuesに含まれる値でテーブルに新規レコード挿入を行います。<br>
	 * 
	 * @param values
	 *            挿入する値
	 * @return long 挿入した行のインデックス番号
	 */
	public long insert(ContentValues values) {
		// Unlike insert(String), this neither clears the table nor opens a transaction, so it can
		// leave more than one row.
		return mBookHistoryDao.insert(values);
	}

	/**
	 * コンテンツ名を挿入します
	 * 
	 * @param contentsName
	 *            コンテンツ名
	 * @return long 挿入した行のインデックス番号
	 */
	public long insert(String contentsName) {
		long rows = 0;
		// Clearing and inserting share one transaction. If the insert throws, commit is not
		// reached and the previous entry is not removed for good.
		mBookHistoryDao.begin();
		try {
			deleteAll(); // 1件のみ保持するため前回までのデータは消去。
			rows = mBookHistoryDao.insert(contentsName);
			mBookHistoryDao.commit();
		} finally {
			mBookHistoryDao.end();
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
		// Runs without a transaction of its own, so it joins one only if a caller has already
		// begun it.
		return mBookHistoryDao.delete(whereClause, where);
	}

	/**
	 * 全レコードを削除します。<br>
	 * 
	 * @return long 削除したレコード数が返ります。
	 */
	public long deleteAll() {
		return mBookHistoryDao.deleteAll();
	}

	/**
	 * 引数の条件に一致するレコードをすべて取得します。<br>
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
	public Cursor query(String[] colums, String selection, String[] selectionArgs, String orderBy) {
		return mBookHistoryDao.query(colums, selection, selectionArgs, orderBy);
	}

	/**
	 * 履歴を取得します。
	 * 
	 * @return 履歴
	 */
	public Cursor readCursor() {
		return mBookHistoryDao.readCursor();
	}

	/**
	 * 履歴を取得します。
	 * 
	 * @return 履歴
	 */
	public String read() {
		return mBookHistoryDao.read();
	}

}
