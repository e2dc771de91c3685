/*
 * Creates and upgrades the app's SQLite schema of five tables: bookmark, title, contents,
 * download_queue and sample. onCreate builds the full current schema in one transaction. onUpgrade
 * runs cumulative blocks keyed on oldVersion, so an old database passes through every later block
 * in order and ends with the same columns as a new one. In its finally block, still inside the
 * same transaction, onUpgrade passes all bookmark rows and a snapshot of contents formats to
 * OldBookmarkMigration, migrates the vibration preference and clears the stored direction setting.
 * It then resets two preference flags.
 */
package jp.co.ixvano.ebook;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import jp.co.ixvano.ebook.bookmark.NamedValue;
import jp.co.ixvano.ebook.bookmark.OldBookmarkMigration;
import jp.co.ixvano.ebook.log.Logger;
import jp.co.ixvano.ebook.util.DebugLog;
import jp.co.welrirel.android.xmdf.app.db.DaoFactory;

class EbookDatabaseHelper
  extends SQLiteOpenHelper
{
  private static String TAG = EbookDatabaseHelper.class.getSimpleName();
  /**
   * Kept for the migration calls that onUpgrade makes, which need a Context.
   */
  private Context context;
  
  /**
   * The database file is named by AppConstants.SHELF_DIRECTORY at schema version 10.
   * SQLiteOpenHelper compares 10 with the stored version on first open and then calls onCreate or
   * onUpgrade. Raising this number is what triggers a new upgrade block.
   */
  EbookDatabaseHelper(Context context)
  {
    super(context, AppConstants.SHELF_DIRECTORY, null, 10);
    this.context = context;
    DebugLog.info(TAG, "DatabaseHelper constract");
  }
  
  @Override
  public void onCreate(SQLiteDatabase db)
  {
	EbookProvider.debugEnabled = false;
    DebugLog.info(TAG, "onCreate start");
    try
    {
      // All five creates share one transaction: if any statement throws, setTransactionSuccessful
      // is skipped and endTransaction rolls every table back. The exception is only logged, not
      // rethrown.
      db.beginTransaction();
      
      StringBuilder sql = new StringBuilder();
      // One builder is reused for every statement, so it is cleared before each is built.
      sql.setLength(0);
      sql.append("create table ").append("bookmark").append(" ( ");
      // These bookmark columns match the keys used by Bookmark2, plus page_state and font_scale.
      sql.append("_id").append(" integer primary key autoincrement not null, ");
      sql.append("contents_id").append(" text not null, ");
      sql.append("bookmark_type").append(" integer, ");
      sql.append("bookmark_page").append(" integer, ");
      sql.append("bookmark_allpages integer, ");
      sql.append("bookmark_date datetime, ");
      sql.append("user_no text default null, ");
      sql.append("contents_format").append(" integer default 0, ");
      sql.append("char_idx integer, ");
      sql.append("page_state integer, ");
      sql.append("font_scale float, ");
      sql.append("xmdf_offset integer, ");
      sql.append("page_no integer, ");
      sql.append("step_no integer, ");
      sql.append("hyb_page_no integer, ");
      sql.append("hyb_koma_no integer ");
      sql.append(")");
      db.execSQL(sql.toString());
      
      sql.setLength(0);
      sql.append("create table ").append("title").append(" ( ");
      sql.append("_id").append(" integer primary key autoincrement not null, ");
      // title_id is made unique both here and by the table-level clause below; either one alone
      // allows only one row per title_id.
      sql.append("title_id").append(" integer not null unique, ");
      sql.append("book_name").append(" text, ");
      sql.append("book_ruby").append(" text, ");
      sql.append("book_type").append(" integer, ");
      sql.append("not_yet_flg").append(" integer, ");
      sql.append("latest_contents_id").append(" text, ");
      sql.append("latest_contents_date").append(" datetime, ");
      sql.append("last_target_device_type").append(" integer default 0 not null, ");
      sql.append("author_name").append(" text default null, ");
      sql.append("author_name_kana").append(" text default null, ");
      sql.append("unique (").append("title_id").append(") ");
      sql.append(")");
      db.execSQL(sql.toString());
      
      sql.setLength(0);
      sql.append("create table ").append("contents").append(" ( ");
      sql.append("_id").append(" integer primary key autoincrement not null, ");
      sql.append("title_id").append(" integer not null, ");
      sql.append("contents_id").append(" text not null, ");
      sql.append("contents_idx").append(" integer, ");
      sql.append("contents_name").append(" text, ");
      sql.append("vol_story_flg").append(" integer, ");
      sql.append("file_name").append(" text, ");
      sql.append("file_size").append(" real, ");
      sql.append("contents_format").append(" integer, ");
      sql.append("dl_limit").append(" datetime, ");
      sql.append("dl_date").append(" datetime, ");
      sql.append("purchase_target_device_type").append(" integer default 0 not null, ");
      sql.append("contents_type").append(" integer default 1 not null, ");
      sql.append("is_downloaded").append(" integer default 0 not null, ");
      sql.append("dl_position").append(" integer default 0 not null, ");
      sql.append("is_deleted").append(" integer default 0 not null, ");
      sql.append("is_read").append(" integer default 0 not null, ");
      sql.append("read_date").append(" datetime, ");
      sql.append("download_format").append(" integer, ");
      sql.append("file_version").append(" integer, ");
      // The same contents_id may appear under several titles, but only once per title.
      sql.append("unique(").append("title_id").append(",")
      .append("contents_id").append(") ");
      sql.append(")");
      db.execSQL(sql.toString());
      
      sql.setLength(0);
      sql.append("create table ").append("download_queue").append(" ( ");
      sql.append("_id").append(" integer primary key autoincrement not null, ");
      sql.append("title_id").append(" integer not null, ");
      sql.append("contents_id").append(" text not null, ");
      sql.append("imei").append(" text not null, ");
      sql.append("contents_format").append(" integer not null, ");
      sql.append("zero_flg").append(" integer not null default 0, ");
      sql.append("user_id").append(" text not null, ");
      sql.append("dl_status").append(" integer not null default 0, ");
      sql.append("dl_error_detail").append(" text, ");
      sql.append("dl_start_date").append(" datetime, ");
      sql.append("content_length").append(" integer not null default 0,");
      sql.append("update_date").append(" datetime, ");
      // SAVE_DIR_DEFAULT is appended through its string form, giving "default 1".
      sql.append("save_dir").append(" integer not null default ")
      .append(DownloadQueueContract.SAVE_DIR_DEFAULT).append(" ");
      sql.append(")");
      db.execSQL(sql.toString());
      
      sql.setLength(0);
      sql.append("create table ").append("sample").append(" ( ");
      sql.append("_id").append(" integer primary key autoincrement not null, ");
      sql.append("title_id").append(" integer not null, ");
      sql.append("contents_id").append(" text, ");
      // SQLite accepts "long" as a type name and gives it NUMERIC affinity, as it does for
      // "datetime".
      sql.append("dl_date").append(" long not null, ");
      sql.append("user_id").append(" text not null, ");
      // A title and content pair may be stored once for each user_id. Upgraded databases get the
      // same rule from the SAMPLE_UNIQUE index.
      sql.append("unique(").append("title_id").append(",").append("contents_id").append(",").append("user_id").append(") ");
      sql.append(")");
      db.execSQL(sql.toString());
      db.setTransactionSuccessful();
    }
    catch (SQLException e)
    {
    	Logger.logException(e);
    }
    catch (Exception e) {
    	Logger.logException(e);
	}
    finally
    {
      db.endTransaction();
    }
    DebugLog.info(TAG, "onCreate end");
  }
  
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
    	DebugLog.info(TAG, "onUpgrade start");
    	StringBuilder sb = null;
    	// Filled by the contents snapshot below. It stays null if an earlier step throws, and it
    	// is still passed to migrateAll in the finally block.
    	List<NamedValue> contentList = null;
    	try{
    			db.beginTransaction();
    			
    			// Uses == rather than <=, so only a version-1 database receives these two columns.
    			if(oldVersion == 1){
    				sb = new StringBuilder();
    				sb.append("ALTER TABLE ").append("contents").append(" ADD ").append("purchase_target_device_type").append(" integer ").append("default 0 not null");
    				db.execSQL(sb.toString());
    				
    				sb = new StringBuilder();
    				sb.append("ALTER TABLE ").append("title").append(" ADD ").append("last_target_device_type").append(" integer ").append(" default 0 not null");
    				db.execSQL(sb.toString());
    			}
    			
    			if(oldVersion <= 2){
    				sb = new StringBuilder();
    				sb.append("ALTER TABLE ").append("title").append(" ADD ").append("author_name").append(" text default null ");
    				db.execSQL(sb.toString());
    				sb = new StringBuilder();
    				sb.append("ALTER TABLE ").append("title").append(" ADD ").append("author_name_kana").append(" text default null ");
    				db.execSQL(sb.toString());
    				
    				// Clearing the builder here has the same effect as the new StringBuilder calls
    				// used elsewhere.
    				sb.setLength(0);
    				sb.append("ALTER TABLE ").append("bookmark").append(" ADD ").append("user_no").append(" text default null ");
    				db.execSQL(sb.toString());
    			}
    			
    			// download_queue is created here without update_date and save_dir. The blocks for
    			// versions 4 and 5 add those columns, so an old database ends with the same
    			// columns as onCreate's table.
    			if(oldVersion <= 3){
    				//ダウンロードキューテーブルの作成（バージョン3-->4）
    				sb = new StringBuilder();
    				sb.setLength(0);
    				sb.append("create table ").append("download_queue").append(" ( ");
    				sb.append("_id").append(" integer primary key autoincrement not null, ");
    				sb.append("title_id").append(" integer not null, ");
    				sb.append("contents_id").append(" text not null, ");
    				sb.append("imei").append(" text not null, ");
    				sb.append("contents_format").append(" integer not null, ");
    				sb.append("zero_flg").append(" integer not null default 0, ");
    				sb.append("user_id").append(" text not null, ");
    				sb.append("dl_status").append(" integer not null default 0, ");
    				sb.append("dl_error_detail").append(" text, ");
    				sb.append("dl_start_date").append(" datetime, ");
    				sb.append("content_length").append(" integer not null default 0) ");
    				db.execSQL(sb.toString());
    			}
    			
    			if(oldVersion <= 4){
    				//ダウンロードキューテーブルのカラムにupdate_dateを追加　（バージョン4-->5）
    				sb = new StringBuilder();
    				sb.setLength(0);
    				sb.append("ALTER TABLE ").append("download_queue").append(" ADD ").append("update_date").append(" datetime");
    				db.execSQL(sb.toString());
    			}
    			if(oldVersion <= 5){
    				sb = new StringBuilder();
    				sb.setLength(0);
    				sb.append("ALTER TABLE ").append("download_queue").append(" ADD ");
    				sb.append("save_dir").append(" integer not null default ").append(DownloadQueueContract.SAVE_DIR_DEFAULT).append(" ");
    				db.execSQL(sb.toString());
    			}
    			
    			// Runs on every upgrade, whatever oldVersion is, and before the version-7 block
    			// adds columns. Each contents row becomes a NamedValue with label set to
    			// contents_id and count set to contents_format; for example, a row with format 2
    			// gives count 2.
    			Cursor cursor_plus = db.rawQuery("SELECT * FROM contents",null);
    				contentList = new ArrayList<NamedValue>();
    				while(cursor_plus.moveToNext()){
    					NamedValue content = new NamedValue();
    					content.label = cursor_plus.getString(cursor_plus.getColumnIndex("contents_id"));
    					// The (int) cast keeps only the low 32 bits of the stored long.
    					content.count = (int) cursor_plus.getLong(cursor_plus.getColumnIndex("contents_format"));
    					contentList.add(content);
    				}
    				cursor_plus.close();
    				
    				// There is no block for version 6, so databases at versions 6 and 7 both start
    				// here along with all older ones.
    				if(oldVersion <= 7){
    					sb = new StringBuilder();
    					sb.setLength(0);
    					sb.append("ALTER TABLE ").append("contents").append(" ADD ").append("contents_type").append(" integer not null default 1");
    					db.execSQL(sb.toString());
    					
    					sb.setLength(0);
    					sb.append("ALTER TABLE ").append("contents").append(" ADD ").append("is_downloaded").append(" integer not null default 0");
    					db.execSQL(sb.toString());
    					
    					sb.setLength(0);
    					sb.append("ALTER TABLE ").append("contents").append(" ADD ").append("dl_position").append(" integer default 0 not null");
    					db.execSQL(sb.toString());
    					
    					sb.setLength(0);
    					sb.append("ALTER TABLE ").append("contents").append(" ADD ").append("is_deleted").append(" integer default 0 not null");
    					db.execSQL(sb.toString());
    					
    					sb.setLength(0);
    					sb.append("ALTER TABLE ").append("contents").append(" ADD ").append("is_read").append(" integer default 0 not null");
    					db.execSQL(sb.toString());
    					
    					sb.setLength(0);
    					sb.append("ALTER TABLE ").append("contents").append(" ADD ").append("download_format").append(" integer");
    					db.execSQL(sb.toString());
    					
    					sb.setLength(0);
    					// This UPDATE has no WHERE clause, so every existing row gets
    					// download_format equal to its contents_format. Rows inserted later get
    					// the value only if the inserting code sets it.
    					sb.append("UPDATE ").append("contents").append(" SET ").append("download_format").append(" = ").append("contents_format");
    					db.execSQL(sb.toString());
    					
    					sb.setLength(0);
    					sb.append("ALTER TABLE ").append("contents").append(" ADD ").append("file_version").append(" integer");
    					db.execSQL(sb.toString());

						// After these additions, the bookmark columns match onCreate's bookmark
						// table, so the finally block reads the same shape from old and new
						// databases.
						sb.setLength(0);
                        sb.append("ALTER TABLE ").append("bookmark").append(" ADD ").append("contents_format").append(" integer default 0");
                        db.execSQL(sb.toString());
						sb.setLength(0);
						sb.append("ALTER TABLE ").append("bookmark").append(" ADD ").append("char_idx").append(" integer");
						db.execSQL(sb.toString());
						sb.setLength(0);
						sb.append("ALTER TABLE ").append("bookmark").append(" ADD ").append("page_state").append(" integer");
						db.execSQL(sb.toString());
						sb.setLength(0);
						sb.append("ALTER TABLE ").append("bookmark").append(" ADD ").append("font_scale").append(" float");
						db.execSQL(sb.toString());
						sb.setLength(0);
						sb.append("ALTER TABLE ").append("bookmark").append(" ADD ").append("xmdf_offset").append(" integer");
						db.execSQL(sb.toString());
						sb.setLength(0);
						sb.append("ALTER TABLE ").append("bookmark").append(" ADD ").append("page_no").append(" integer");
						db.execSQL(sb.toString());
						sb.setLength(0);
						sb.append("ALTER TABLE ").append("bookmark").append(" ADD ").append("step_no").append(" integer");
						db.execSQL(sb.toString());
						sb.setLength(0);
						sb.append("ALTER TABLE ").append("bookmark").append(" ADD ").append("hyb_page_no").append(" integer");
						db.execSQL(sb.toString());
						sb.setLength(0);
						sb.append("ALTER TABLE ").append("bookmark").append(" ADD ").append("hyb_koma_no").append(" integer");
						db.execSQL(sb.toString());
					
    					sb.setLength(0);
						// This sample table has no user_id column. The version-8 block that runs
						// straight after rebuilds it, so databases older than 8 create it and then
						// replace it at once.
						sb.append("create table ").append("sample").append(" ( ");
						sb.append("_id").append(" integer primary key autoincrement not null, ");
						sb.append("title_id").append(" integer not null, ");
						sb.append("contents_id").append(" text, ");
						sb.append("dl_date").append(" long not null, ");
						sb.append("unique(").append("title_id").append(",").append("contents_id").append(") ");
						sb.append(")");
						db.execSQL(sb.toString());
												
	    			}
    				//付加情報を付与した形でsampleテーブルを再作成
      				if (oldVersion <=8){
      					
      					//user_id付きサンプルテーブル再作成
      					sb = new StringBuilder();
      					// SQLite's ALTER TABLE cannot add a NOT NULL column without a non-null
      					// default. So sample is rebuilt instead: it is renamed to sample_temp,
      					// recreated with user_id, the rows are copied over and the temporary table
      					// is dropped.
      					sb.setLength(0);
      					sb.append("ALTER TABLE ")
      					.append("sample").append(" rename to ")
      					.append("sample").append("_temp");

      					db.execSQL(sb.toString());
      					
						sb.setLength(0);
						sb.append("create table ")
						.append("sample").append(" ( ");
						sb.append("_id").append(" integer primary key autoincrement not null, ");
						sb.append("title_id").append(" integer not null, ");
						sb.append("contents_id").append(" text, ");
						sb.append("dl_date").append(" long not null, ");
						sb.append("user_id").append(" text not null) ");
						db.execSQL(sb.toString());
						
						sb.setLength(0);
						// Uniqueness comes from a named index here, on the same three columns that
						// onCreate's unique clause uses.
						sb.append("create unique index ")
						  .append("SAMPLE_UNIQUE")
						  .append(" ON ")
						  .append("sample")
						  .append(" (");
						sb.append("title_id").append(", ");
						sb.append("contents_id").append(", ");
						sb.append("user_id").append(") ");
						db.execSQL(sb.toString());
						
						sb.setLength(0);
						sb.append("insert into ")
						.append("sample").append(" ( ");
						sb.append("title_id").append(", ");
						sb.append("contents_id").append(", ");
						sb.append("dl_date").append(", ");
						sb.append("user_id")
						.append(") ");
						
						sb.append(" select ");
						sb.append("title_id").append(", ");
						sb.append("contents_id").append(", ");
						sb.append("dl_date").append(", ");
						// Every copied row gets the same user_id: the current UserID preference,
						// or "" when it is unset. sqlEscapeString wraps the value in single quotes
						// and doubles any quote inside it, so it can be placed directly in the
						// SQL.
						sb.append(DatabaseUtils.sqlEscapeString(String.valueOf(PreferenceStore.getString("UserID", "")))).append(" ");
						sb.append("from ").append("sample").append("_temp ");
						db.execSQL(sb.toString());
						
      					sb.setLength(0);
      					// Dropped only after the copy, so a failed copy leaves sample_temp for the
      					// rollback to restore.
      					sb.append("DROP TABLE ").append("sample").append("_temp");
						db.execSQL(sb.toString());
      				}
      				
    				// ContentsテーブルにreadDateを追加
    				if (oldVersion <= 9){
    					// SQLiteOpenHelper calls onUpgrade only with a stored version below 10, so
    					// this final block runs on every upgrade.
    					sb = new StringBuilder();
    					sb.setLength(0);
    					sb.append("ALTER TABLE ")
    					.append("contents")
    					.append(" ADD ")
    					.append("read_date").append(" datetime ");

    					db.execSQL(sb.toString());
    				}
    			// Reached only if every step above ran. Any exception is logged and swallowed, and
    			// endTransaction then rolls back the whole upgrade.
    			db.setTransactionSuccessful();
		}catch(SQLException e){
			Logger.logException(e);
		}catch(Exception e){
			Logger.logException(e);
		}finally{
			// This block runs even after a failed step. Because endTransaction comes last,
			// whatever migrateAll writes through db commits or rolls back together with the schema
			// steps. The preference changes made by the two calls after it are not rolled back.
			DebugLog.info("MIG", "[EBookProvider#MoveToNextState()] Start Mig >>>>>>>>>>>>>>>>>>>>>>");
			Cursor bookmarkList = db.rawQuery("SELECT * FROM bookmark",null);
			// The cursor is read fully and closed before migrateAll runs.
			ArrayList oldBookmarks = Bookmark.listFromCursor(bookmarkList);
			bookmarkList.close();
			OldBookmarkMigration manager = new OldBookmarkMigration();
			// migrateAll receives the open db, the contents snapshot (which may be null), the
			// bookmark rows and the original oldVersion.
			manager.migrateAll(context, db, contentList, oldBookmarks, oldVersion);
			this.migrateVibrationSetting();
			deleteDirectionConfig();
			DebugLog.info("MIG", "[EBookProvider#MoveToNextState()] End Mig   >>>>>>>>>>>>>>>>>>>>>>");
			db.endTransaction();
		}
		// Because onUpgrade runs only when oldVersion is lower, this clears the last_upd_dt
		// preference and sets starting to true after every upgrade, whether or not it succeeded.
		if( oldVersion < newVersion ){
			PreferenceStore.removeLogged("last_upd_dt");
			PreferenceStore.putBoolean("starting", true);
		}
	}
	
	  /**
     * 方向設定値をクリアする
     */
    private void deleteDirectionConfig() {
        // Deletes the stored direction setting through the book-config object obtained from
        // DaoFactory with the helper's context.
        DaoFactory.getInstance(context).getBookConfig().deleteDirectionFromPrevVer();
        DebugLog.verbose("MIG", "[deleteXmdfKeyConfig] Deleted Key DIR config");
    }
 
    /**
     * 振動設定のマイグレーションを行う。
     */
    private void migrateVibrationSetting() {
        // 旧パラメータのキー設定値を取得
        String oldSetting = PreferenceStore.getString("noticevibration", null);
        // "通知する" gives true and "通知しない" gives false. Any other non-null value also gives true.
        // When the old key is absent, the current key's value is kept, or true if it is unset.
        boolean isVibration;
        // 旧パラメータのキー設定値がnullの場合はそのまま設定値を取得
        if (oldSetting == null) {
            isVibration = PreferenceStore.getBoolean("setting.dl_complete.vibration", true);
        } else {
            if (oldSetting.equals("通知する")) {
                isVibration = true;
            } else {
                isVibration = !oldSetting.equals("通知しない");
            }
        }
        // Written even when unchanged. The old key is not removed, so running this again gives the
        // same result.
        PreferenceStore.putBoolean("setting.dl_complete.vibration", isVibration);
    }

}
