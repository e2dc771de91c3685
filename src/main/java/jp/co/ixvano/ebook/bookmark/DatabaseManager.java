/*
 * Keeps one process-wide manager that owns an XmdfDbHelper for xmdf.db. It lazily creates a single
 * ViewerBookmarkDao on a writable database, passing the saved UserID or an empty string.
 */
package jp.co.ixvano.ebook.bookmark;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Holds the xmdf.db helper and its DAO.
 */
public class DatabaseManager {
	private static DatabaseManager instance = null;
	private XmdfDbHelper dbHelper = null;
	private Context context = null;
	private ViewerBookmarkDao dao = null;

	private DatabaseManager(Context context) {
		// The application context is kept so the long-lived singleton holds no caller activity.
		this.context = context.getApplicationContext();
		dbHelper = new XmdfDbHelper(this.context);
	}

	/**
	 * Returns the single DatabaseManager instance.
	 * 
	 * @param context
	 * @return the instance
	 */
	public static DatabaseManager getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseManager(context);
		}
		return instance;
	}

	public ViewerBookmarkDao getDao() {
		// The DAO is built only once, so the UserID read here stays fixed even if the preference
		// changes later.
		if (dao == null) {
			final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			dao = new ViewerBookmarkDao(dbHelper.getWritableDatabase(), pref.getString("UserID", ""));
		}
		return dao;
	}
}
