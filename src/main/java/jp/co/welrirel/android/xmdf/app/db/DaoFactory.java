/*
 * Hands out one shared factory and, through it, one lazily built table-access object per table,
 * all on the same helper's writable database. Call getInstance first; each getter builds its
 * object on first use and then returns that cached object.
 */
package jp.co.welrirel.android.xmdf.app.db;

import android.content.Context;
import android.preference.PreferenceManager;

import jp.co.ixvano.ebook.PreferenceStore;
import jp.co.ixvano.ebook.SessionCrypto;

/**
 * DAOのシングルトンFactoryクラス
 */
public class DaoFactory {
	private static DaoFactory mDaoInstance = null;
	private DatabaseOpenHelper mDataBaseHelper = null;
	private Context mContext = null;

	// DAOのインスタンス
	private T_BookHistory mBookHistory = null;
	private T_BookConfig mBookConfig = null;
	private T_BookMarkForDict mBookMarkForDict = null;
	private T_BookMarkForViewer mBookMarkForViewer = null;
	private T_BookIcon mBookIcon = null;

	/**
	 * コンストラクタ<BR>
	 * 
	 * @param context
	 */
	private DaoFactory(Context context) {
		// The static instance outlives the caller, so it keeps the application context rather than
		// the passed one, which could be an Activity.
		mContext = context.getApplicationContext();
		mDataBaseHelper = new DatabaseOpenHelper(mContext);
	}

	/**
	 * インスタンスの取得<br>
	 * 
	 * @param context
	 * @return DaoFactoryインスタンス
	 */
	public static DaoFactory getInstance(Context context) {

		// Only the first caller's context is used; later contexts are ignored once the instance
		// exists.
		if (mDaoInstance == null) {
			mDaoInstance = new DaoFactory(context);
		}
		return mDaoInstance;
	}

	/**
	 * 書庫DBファイルが存在するかチェック<BR>
	 * 
	 * @return boolean true:存在する false:存在しない
	 */
	public boolean isExistsDatabaseFile() {
		return mDataBaseHelper.isExistsDatabaseFile(mContext);
	}

	/**
	 * T_BookHistoryを取得します。
	 * 
	 * @return T_BookHistory
	 */
	public T_BookHistory getBookHistory() {
		if (mBookHistory == null) {
			// The first getWritableDatabase call opens or creates the file and may run the
			// helper's onUpgrade.
			mBookHistory = new T_BookHistory(mDataBaseHelper.getWritableDatabase());
		}
		return mBookHistory;
	}

	/**
	 * T_BookMarkForDictを取得します。
	 * 
	 * @return T_BookMarkForDict
	 */
	public T_BookMarkForDict getBookMarkForDict() {
		if (mBookMarkForDict == null) {
			mBookMarkForDict = new T_BookMarkForDict(mDataBaseHelper.getWritableDatabase());
		}
		return mBookMarkForDict;
	}

	/**
	 * T_BookMarkForViewerを取得します。
	 * 
	 * @return T_BookMarkForViewer
	 */
	public T_BookMarkForViewer getBookMarkForViewer() {
		if (mBookMarkForViewer == null) {
			PreferenceManager.getDefaultSharedPreferences(mContext);
			// The user value is read only once, here; a later change to "UserID" does not reach
			// the cached object. If the preference is absent, an empty string is passed to
			// decryptTokenStrict.
			mBookMarkForViewer = new T_BookMarkForViewer(mDataBaseHelper.getWritableDatabase(),
					SessionCrypto.decryptTokenStrict(mContext,
							PreferenceStore.getString("UserID", "")));
		}
		return mBookMarkForViewer;
	}

	/**
	 * T_BookConfigを取得します。
	 * 
	 * @return T_BookConfig
	 */
	public T_BookConfig getBookConfig() {
		if (mBookConfig == null) {
			mBookConfig = new T_BookConfig(mDataBaseHelper.getWritableDatabase());
		}
		return mBookConfig;
	}

	/**
	 * T_BookIconを取得します。
	 * 
	 * @return T_BookIcon
	 */
	public T_BookIcon getBookIcon() {
		if (mBookIcon == null) {
			mBookIcon = new T_BookIcon(mDataBaseHelper.getWritableDatabase());
		}
		return mBookIcon;
	}

}
