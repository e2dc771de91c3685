package jp.co.telteno.android.bsreader.bookmark;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import jp.co.ixvano.ebook.PreferenceStore;
import jp.co.ixvano.ebook.util.DebugLog;

public class BookmarkDBHelper extends SQLiteOpenHelper {
    private static final String TAG = "BookmarkDBHelper";
 
    /** データベース ファイル名 */
    public static final String DB = "bookmark.db";

    /**
     * Packs the version as major*10000 + minor*100 + build, e.g. 1.2.3 gives 10203. Minor and
     * build must stay below 100, or distinct versions collide: 1.100.0 and 2.0.0 both give 20000.
     */
    private static int createVersion(int major, int minor, int build) {
    	return ((major) * 10000 + (minor) * 100 + build);
    }

    /**
     * コンストラクタ.
     * 
     * @param context コンテキスト。
     * @param major バージョンメジャー番号。
     * @param minor バージョンマイナー番号。
     * @param revision リビジョン番号。
     */
    public BookmarkDBHelper(Context context, final int major, final int minor, final int revision) {
        // The database file name is resolved, and the shared file possibly copied, before
        // SQLiteOpenHelper is given the name.
        super(context, initBookmarkDatabase(context), null, createVersion(major, minor, revision));
    }

    /**
     * データベース作成時に呼び出される。
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    	try {
    		// Both tables are created in one transaction, so a failure leaves neither table
    		// behind.
    		db.beginTransaction();
    		String sql = "";
    		
    		//bookmarkbase
    		sql = "CREATE TABLE bookmarkbase (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
    			+ "guid TEXT NOT NULL ,"
    			+ "updatetime INTEGER NOT NULL "
    			+ " );";

    		db.execSQL(sql);

    		//bookmarkdetail
    		sql = "CREATE TABLE bookmarkdetail ( "
    			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
    			+ "bookmarkbaseid INTEGER NOT NULL, "
    			+ "type INTEGER NOT NULL, "
    			+ "viewermode INTEGER NOT NULL, "
    			+ "pageno INTEGER, "
    			+ "frameno INTEGER, "
    			+ "scrlflag INTEGER, "
    			+ "offsetx INTEGER, "
    			+ "offsety INTEGER, "
    			+ "komano INTEGER, "
    			+ "stepno INTEGER, "
    			+ "conditionflag TEXT, "
    			+ "bunkohistory TEXT, "
    			+ "mastersegment INTEGER, "
    			+ " FOREIGN KEY (bookmarkbaseid) "
    			+ " REFERENCES bookmarkbase(_id) );";

    		db.execSQL(sql);
    		db.setTransactionSuccessful();
    	} finally {
    		db.endTransaction();
    	}
    }

    /**
     * onUpgrade<br>
     * <p> テーブルを削除して作り直す。
     * 
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	DebugLog.warning(TAG, "Version mismatch :"+oldVersion+" to "+newVersion);
    	DebugLog.warning(TAG, "ReCreate Table");
    	// Every bookmark is discarded on upgrade: both tables are dropped and rebuilt empty.
    	db.execSQL("DROP TABLE bookmarkbase");
    	db.execSQL("DROP TABLE bookmarkdetail");
    	onCreate(db);
    }

	/**
	 * Picks the per-user file "<UserID>_bookmark.db". If the shared bookmark.db exists and the
	 * user file does not, the shared file is first copied to the user file. If both exist, the
	 * user file is used; if the copy fails, the shared file is used. With no shared file, the user file name is returned and
	 * SQLiteOpenHelper creates it.
	 */
	private static String initBookmarkDatabase(Context context){
		String userID = PreferenceStore.getString("UserID", "");
		String dbName = userID + "_" + DB;

		File base = context.getDatabasePath(DB);
		File uDB = context.getDatabasePath(dbName);
		if (base.exists()) {
			if (!uDB.exists()) {
				fileCopy(base, uDB);
			}
			if (!uDB.exists()) {
				dbName = DB;
			}
		}

		return dbName;
	}

	/**
	 * All I/O errors are swallowed; on an error the destination is deleted.
	 */
	private static void fileCopy(File src, File dst) {
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);
			FileChannel inChannel = in.getChannel();
			FileChannel outChannel = out.getChannel();
			inChannel.transferTo(0L, inChannel.size(), outChannel);
			inChannel.close();
			outChannel.close();
		} catch (FileNotFoundException e) {
			dst.delete();
		} catch (IOException e) {
			dst.delete();
		} finally {
			try {
				if (in != null) in.close();
			} catch (IOException e) {
			}
			try {
				if (out != null) out.close();
			} catch (IOException e) {
			}
		}
	}
}
