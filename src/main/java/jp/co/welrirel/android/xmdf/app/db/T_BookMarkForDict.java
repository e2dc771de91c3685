package jp.co.welrirel.android.xmdf.app.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.io.IOException;

import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.app.db.dao.T_BookMarkForDictDao;

/**
 * t_book_markへのアクセスを提供するクラス管理用クラス
 * 
 */
public class T_BookMarkForDict {
	/** ブックマークの保存上限数 */
	private static final int MAX_BOOK_MARK = 1000;
	/** 検索履歴の保存上限数 */
	private static final int MAX_SEARHC_HISTORY = 100;

	/** 種類KEY。ブックマーク */
	public static final int SIORI_KIND_BOOK_MARK = 0;
	/** 種類KEY。検索履歴 */
	public static final int SIORI_KIND_SEARCH_HISTORY = 1;

	/** コンテンツ名の列名 */
	public static final String COLUMN_CONTENTS_NAME = BaseColumns._ID;
	/** Flow-IDの列名 */
	public static final String COLUMN_FLOW_ID = "flowID";
	/** ブロック位置の列名 */
	public static final String COLUMN_BLOCK_NO = "blockNo";
	/** 検索語の列名 */
	public static final String COLUMN_WORD_STRING = "wordString";

	/**
	 * This field is static, so every new instance replaces the DAO used by all instances and by
	 * the static helpers.
	 */
	private static T_BookMarkForDictDao mBookMarkDao = null;

	/**
	 * コンストラクタ<BR>
	 * 
	 * @param database
	 *            DB書き込みオブジェクト
	 */
	public T_BookMarkForDict(SQLiteDatabase database) {
		mBookMarkDao = new T_BookMarkForDictDao(database);
	}

	/**
	 * しおりの件数を取得します。
	 * 
	 * @param contentId
	 *            コンテンツID
	 * @param kind
	 *            種別(SIORI_KIND_BOOK_MARK or SIORI_KIND_SEARCH_HISTORY)
	 * @return int データ件数
	 */
	public int getCount(String contentId, Integer kind) {
		// カウント取得
		return mBookMarkDao.getCount(contentId, kind);
	}

	/**
	 * ブックマークを指定のコンテンツ-IDに対して挿入します。
	 * 
	 * @param contentId
	 *            コンテンツ固有のID
	 * @param flowID
	 *            Flow-ID
	 * @param blockNo
	 *            ブロック位置
	 * @param wordString
	 *            検索語
	 * @return long 挿入した行のインデックス番号
	 * @throws IOException
	 */
	public long insertBookMark(String contentId, long flowID, int blockNo, String wordString)
			throws IOException {
		// ブックマークの挿入
		return insertBookMarkMethod(contentId, (int) flowID, blockNo, wordString);
	}

	/**
	 * ブックマークを指定のコンテンツ-IDに対して挿入します。
	 * 
	 * @param markInfo
	 *            BookMarkクラスのインスタンス
	 * @param contentId
	 *            コンテンツ固有のID
	 * @return long 挿入した行のインデックス番号
	 * 
	 * @throws IOException
	 */
	public long insertBookMark(BookMark markInfo, String contentId) throws IOException {

		// The flow ID is narrowed from long to int. For example, 4294967301 becomes 5.
		return insertBookMarkMethod(contentId, (int) markInfo.getFlowID(), markInfo.getBlockNo(),
				markInfo.getWordString());
	}

	/**
	 * 検索履歴。 指定のコンテンツ-IDに対してしおりを挿入します。
	 * 
	 * @param contentId
	 *            コンテンツ固有のID
	 * @param flowID
	 *            flow位置
	 * @param blockNo
	 *            ブロック位置
	 * @param wordString
	 *            検索語
	 * @return long 挿入した行のインデックス番号
	 */
	public long insertSearchHistory(String contentId, long flowID, int blockNo, String wordString) {
		// 検索履歴を挿入
		return insertSearchHistoryMethod(contentId, (int) flowID, blockNo, wordString);
	}

	/**
	 * 検索履歴。 指定のコンテンツ-IDに対してしおりを挿入します。
	 * 
	 * @param markInfo
	 *            BookMarkクラスのインスタンス
	 * @param contentId
	 *            コンテンツ固有のID
	 * @return long 挿入した行のインデックス番号
	 */
	public long insertSearchHistory(BookMark markInfo, String contentId) {
		// 検索履歴データの挿入
		return insertSearchHistoryMethod(contentId, (int) markInfo.getFlowID(),
				markInfo.getBlockNo(), markInfo.getWordString());
	}

	/**
	 * 引数に一致するしおりレコードを削除します。
	 * 
	 * @param contentId
	 *            コンテンツ・ID
	 * @param kind
	 *            種別(SIORI_KIND_BOOK_MARK or SIORI_KIND_SEARCH_HISTORY)
	 * @param flowID
	 *            flow位置
	 * @param blockNo
	 *            ブロック位置
	 * @param wordString
	 *            検索語
	 * @return long 削除したレコード数が返ります。
	 */
	public long delete(String contentId, Integer kind, Integer flowID, Integer blockNo,
			String wordString) {
		return deleteMethod(contentId, kind, flowID, blockNo, wordString);

	}

	/**
	 * 引数のコンテンツ-IDの全しおりを削除します。
	 * 
	 * @param contentId
	 *            コンテンツ・ID
	 * @param kind
	 *            種別(SIORI_KIND_BOOK_MARK or SIORI_KIND_SEARCH_HISTORY)
	 * @return long 削除したレコード数が返ります。
	 */
	public long deleteAll(String contentId, Integer kind) {
		return mBookMarkDao.deleteAll(contentId, kind);
	}

	/**
	 * 引数のコンテンツ-IDの全しおりを取得します。
	 * 
	 * @param contentId
	 *            コンテンツ・ID
	 * @param kind
	 *            種別(SIORI_KIND_BOOK_MARK or SIORI_KIND_SEARCH_HISTORY)
	 * @return Cursor
	 */
	public Cursor readAll(String contentId, Integer kind) {
		return mBookMarkDao.readAll(contentId, kind);
	}

	/**
	 * 引数のコンテンツ-IDの全しおりからランダムにcountの個数だけ抽出します。
	 * 
	 * @param contentId
	 *            コンテンツ・ID
	 * @param kind
	 *            種別(SIORI_KIND_BOOK_MARK or SIORI_KIND_SEARCH_HISTORY)
	 * @param count
	 *            件数
	 * @return Cursor
	 */
	public Cursor readAtRandom(String contentId, Integer kind, int count) {
		return mBookMarkDao.readAtRandom(contentId, kind, count);
	}

	/**
	 * しおりの挿入。
	 * 
	 * @param contentId
	 *            コンテンツ固有のID
	 * @param flowID
	 *            flow位置
	 * @param blockNo
	 *            ブロック位置
	 * @param wordString
	 *            検索語
	 * 
	 * @throws IOException
	 *             登録件数オーバー
	 */
	private static long insertBookMarkMethod(String contentId, int flowID, int blockNo,
			String wordString) throws IOException {
		long rows = 0;
		// The duplicate delete, the count and the insert run in one transaction.
		mBookMarkDao.begin();
		try {
			// 同じ物がないか確認
			rows = deleteMethod(contentId, SIORI_KIND_BOOK_MARK, flowID, blockNo, wordString);
			int count = 0;
			// 登録件数取得
			count = mBookMarkDao.getCount(contentId, SIORI_KIND_BOOK_MARK);
			// At most 1000 bookmarks per contentId. Because the count is taken after the duplicate
			// delete, re-adding an existing bookmark at the limit still succeeds.
			if (count >= MAX_BOOK_MARK) {
				// Throwing skips commit, so the duplicate delete above is not kept either.
				throw new IOException();
			}
			// 挿入
			rows = mBookMarkDao
					.insert(contentId, SIORI_KIND_BOOK_MARK, flowID, blockNo, wordString);
			mBookMarkDao.commit();
		} finally {
			mBookMarkDao.end();
		}
		// The value returned is the insert result; the delete count stored earlier is overwritten.
		return rows;
	}

	/**
	 * 検索履歴。 しおりの挿入。
	 * 
	 * @param contentId
	 *            コンテンツ固有のID
	 * @param flowID
	 *            flow位置
	 * @param blockNo
	 *            ブロック位置
	 * @param wordString
	 *            検索語
	 */
	private static long insertSearchHistoryMethod(String contentId, int flowID, int blockNo,
			String wordString) {
		long rows = 0;
		mBookMarkDao.begin();
		try {

			// 同じ物がないか確認
			rows = deleteMethod(contentId, SIORI_KIND_SEARCH_HISTORY, flowID, blockNo, wordString);
			int count = 0;
			// 登録件数取得
			count = mBookMarkDao.getCount(contentId, SIORI_KIND_SEARCH_HISTORY);

			// 100件以上あったら一番古いデータを削除する
			if (count >= MAX_SEARHC_HISTORY) {
				// Exactly one row is removed. A count of exactly 100 therefore stays at 100 after
				// the insert.
				deleteOldestRecord(contentId, SIORI_KIND_SEARCH_HISTORY);
			}

			// 挿入
			rows = mBookMarkDao.insert(contentId, SIORI_KIND_SEARCH_HISTORY, flowID, blockNo,
					wordString);
			mBookMarkDao.commit();
		} finally {
			mBookMarkDao.end();
		}
		return rows;
	}

	/**
	 * 一番古いレコードを削除します。
	 * 
	 * @param contentId
	 *            コンテンツID
	 * @param kind
	 *            削除対象のkind
	 * @return 削除したレコード数
	 */
	private static long deleteOldestRecord(String contentId, int kind) {
		long rows = 0;
		Cursor cursor = mBookMarkDao.getOldestRecord(contentId, kind);
		cursor.moveToFirst();

		// An empty result deletes nothing and returns 0.
		if (cursor.getCount() > 0) {
			// 値を取得
			int flowId = cursor.getInt(cursor.getColumnIndex(T_BookMarkForDict.COLUMN_FLOW_ID));
			int blockNo = cursor.getInt(cursor.getColumnIndex(T_BookMarkForDict.COLUMN_BLOCK_NO));
			String wordString = cursor.getString(cursor
					.getColumnIndex(T_BookMarkForDict.COLUMN_WORD_STRING));
			// The delete matches on content, kind, flow, block and word, so any other rows with
			// the same values are removed as well.
			rows = deleteMethod(contentId, kind, flowId, blockNo, wordString);
		}
		// カーソルを解放
		cursor.close();
		return rows;
	}

	/**
	 * ブックマーク、検索履歴の削除メソッド
	 * 
	 * @param contentId
	 *            コンテンツ・ID
	 * @param kind
	 *            種別(SIORI_KIND_BOOK_MARK or SIORI_KIND_SEARCH_HISTORY)
	 * @param flowID
	 *            flow位置
	 * @param blockNo
	 *            ブロック位置
	 * @param wordString
	 *            検索語
	 * @return 削除したレコード数
	 */
	private static long deleteMethod(String contentId, Integer kind, Integer flowID,
			Integer blockNo, String wordString) {
		// Shared by both insert paths and the public delete, so bookmarks and search history are
		// matched the same way.
		return mBookMarkDao.delete(contentId, kind, flowID, blockNo, wordString);

	}
}
