/*
 * Deletes leftover files from the app's download, cache and thumbnail folders on a background
 * worker thread, then broadcasts a CLEAN FINISH action. onHandleIntent first decrypts the stored
 * user ID and, when it is empty, does nothing but the broadcast. Otherwise it scans each folder
 * into name lists held in fields, checking the contents table to pick out read but not downloaded
 * books, and then runs the deletion loops over those lists. Thumbnail JPEGs are cleared on a day
 * picked from the user ID's last character, and a preference flag records that this was done.
 * Finally the folders are listed again for the log.
 */
package jp.co.ixvano.ebook;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.ixvano.ebook.log.Logger;
import jp.co.ixvano.ebook.util.DebugLog;

/**
 *  クリーニング処理実行用サービス<br>
 */
/**
 *  Service that runs the cleaning process of stored files
 */
public class CleaningService extends IntentService {
    /**
     * When true, test files are written into each folder just before it is scanned, so every
     * deletion rule has something to match; while false those writes are skipped.
     */
    private static boolean debugEnabled = false;
    private final String tag = CleaningService.class.getSimpleName();

	private String internalFolder;
	private String externalFolder;
	private String cacheFolder;

	private String insideThumbnailFolder;
	private File[] internalFiles;
	private File[] externalFiles;
	private File[] cacheFiles;
	private File[] insideThumbnailFiles;

	/**
	 * These name lists are filled by the scans in onHandleIntent and read by the deletion loops;
	 * the lists ending in FileNames only feed the before and after log lines and are cleared
	 * before the after listing.
	 */
	private List internalFileNames = new ArrayList();
	private List internalTempNames = new ArrayList();
	private List internalSampleNames = new ArrayList();
	private List internalDownloadedNames = new ArrayList();
	private List externalFileNames = new ArrayList();
	private List externalTempNames = new ArrayList();
	private List cacheFileNames = new ArrayList();
	private List cacheBookNames = new ArrayList();
	private List cacheBinaryNames = new ArrayList();
	private List insideThumbnailFileNames = new ArrayList();
	private List insideThumbnailJpgNames = new ArrayList();

	/**
	 * Preference key under which the string Processed is stored once the thumbnail JPEGs have been
	 * cleared; any other stored value lets the clear run.
	 */
	private final String preferenceKey = "InsideThumbnailClearExperience";
	private String userId;
	private String userIdLastChar;
	private String dayOfMonth;
	private String clearState;

	private Calendar calendar;

	/**
	 * サービス起動済みフラグ
	 */
	private static boolean serviceStarted = false;

    /**
     * IntentService uses the given name for its worker thread; the no-argument form is the one
     * Android calls when it creates the service from its class.
     */
    public CleaningService(){
        super("CleaningService");
    }

    public CleaningService(String name) {
        super(name);
    }

    /**
     * Starts the service at most once per process: serviceStarted is static and is set after the
     * first startService call, so later calls return without starting anything.
     */
    public static void startCleaning(Context context) {
        if(!serviceStarted) {
            context.startService(new Intent(context, CleaningService.class));
            serviceStarted = true;
        }
    }

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
        DebugLog.info(tag, "On CleaningService::onHandleIntent");
		try {
            //ユーザーID取得
            String stored = PreferenceStore.getString("UserID", "");
            // The stored user ID is decrypted on each run; an empty result skips all scanning and
            // deletion, while the CLEAN FINISH broadcast at the end is still sent.
            userId = SessionCrypto.decryptToken(this, stored);
            if(userId.equals("")){
                DebugLog.verbose(tag,"[DEBUG2] CleaningService　do NG UserID:"+userId);
            } else {
                DebugLog.verbose(tag,"[DEBUG2] CleaningService　do OK UserID:"+userId);

                // The database is opened only for the internal scan's contents and title lookups
                // and is closed right after that scan, before any file is deleted.
                EbookDatabaseHelper mDatabaseHelper = new EbookDatabaseHelper(this);
                SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();

                // These two results serve as the internal and external download folders; file
                // names are appended to them with no separator added, so each path has to end with
                // one.
                internalFolder = EbookUtil.getDownloadDir(this, 1);
                externalFolder = EbookUtil.getDownloadDir(this, 2);
                cacheFolder = getCacheDir().getAbsolutePath();
                insideThumbnailFolder = EbookUtil.getThumbnailDirPath(this);

                DebugLog.verbose(tag,"[DEBUG2] FolderPathStorageInternal:"+ internalFolder);
                DebugLog.verbose(tag,"[DEBUG2] FolderPathStorageExternal:"+ externalFolder);
                DebugLog.verbose(tag,"[DEBUG2] FolderPathCache:"+ cacheFolder);
                DebugLog.verbose(tag,"[DEBUG2] FolderPathInsideThumbnail:"+ insideThumbnailFolder);

                if(debugEnabled) {
                    // テスト用データ書きこみ処理
                    // Test data write processing
                    createDebugFile(internalFolder + "V0000007533_0002.bex");
                    createDebugFile(internalFolder + "V0000005692_0001.bex");
                    createDebugFile(internalFolder + "V0000005692_0002.bex");
                    createDebugFile(internalFolder + "V0000005692_0003.bex");
                    createDebugFile(internalFolder + "V0000031811_0001.tmp");
                    createDebugFile(internalFolder + "V0001000890_0001.epub.tmp");
                    createDebugFile(internalFolder + "sample.bex");
                    createDebugFile(internalFolder + "sample.tmp");
                }

                //クリーニングのための情報を生成
                //Generate information for cleaning
                internalFiles = new File(internalFolder).listFiles();
                // listFiles returns null when the folder is missing or unreadable. In that case
                // the internal scan and its database queries are skipped.
                if(internalFiles != null) {
                    // Each regular file is tested against every rule, so one name can land in the
                    // full list, the temp list and the book list at once; directories are ignored.
                    for(int i = 0; i < internalFiles.length; i++) {
                        // 端末内部に保存しているファイル名リストを取得
                        // Acquire the file name list stored inside the terminal
                        if (internalFiles[i].isFile()) {
                            internalFileNames.add(internalFiles[i].getName());
                        }
                        // ファイル名が一時ファイルの拡張子で終わるものを検索
                        // Search for files whose file name ends with the temp extension
                        if (internalFiles[i].isFile()
                                && (internalFiles[i].getName()).endsWith(AppConstants.TEMP_EXTENSION)) {
                            // Every temp-extension file found here is deleted later without any
                            // database check.
                            internalTempNames.add(internalFiles[i].getName());
                        }
                        // ファイル名が本体ファイルの拡張子で終わるものを検索
                        // Search for files whose file name ends with the book file extension
                        if (internalFiles[i].isFile()
                                && (internalFiles[i].getName()).endsWith(AppConstants.FILE_EXTENSION)) {
                            // All book-extension names are collected here, but the deletion step
                            // removes only the one named sample.bex; other book files are removed
                            // only through the read and not downloaded check below.
                            internalSampleNames.add(internalFiles[i].getName());
                            try {
                                // The contents_id looked up is the file name with the book
                                // extension removed, passed as a bound query argument.
                                final Cursor cursor = database
                                        .rawQuery(
                                                "SELECT * "
                                                        + "FROM contents where contents_id=?",
                                                new String[]{(internalFiles[i].getName())
                                                        .replaceAll(AppConstants.FILE_EXTENSION, "")});
                                // Each matching row is read into a ContentItem only to test its
                                // read and downloaded flags and to log its fields.
                                while (cursor.moveToNext()) {
                                    ContentItem contentItem = new ContentItem();
                                    contentItem.titleId = cursor.getLong(cursor
                                            .getColumnIndex("title_id"));
                                    contentItem.contentId = cursor
                                            .getString(cursor
                                                    .getColumnIndex("contents_id"));
                                    contentItem.contentName = cursor
                                            .getString(cursor
                                                    .getColumnIndex("contents_name"));
                                    contentItem.fileName = cursor.getString(cursor
                                            .getColumnIndex("file_name"));
                                    contentItem.downloaded = (cursor
                                            .getInt(cursor
                                                    .getColumnIndex("is_downloaded")) != 0);
                                    contentItem.read = (cursor
                                            .getInt(cursor
                                                    .getColumnIndex("is_read")) != 0);
                                    contentItem.downloadedPosition = cursor
                                            .getInt(cursor
                                                    .getColumnIndex("dl_position"));

                                    //「既読」、「未ダウンロード」の作品リストを取得
                                    //Acquire the work list of "read" and "undownloaded"
                                    if (contentItem.read && !contentItem.downloaded) {
                                        // A file whose row says read but not downloaded is queued
                                        // for deletion; with several such rows the name is added
                                        // once per row, and deleting an already removed path again
                                        // just makes File.delete return false.
                                        internalDownloadedNames
                                                .add(internalFiles[i].getName());
                                        DebugLog.verbose(tag,"[DEBUG2] contentId:" + contentItem.contentId + " fileName:"
                                                + contentItem.fileName + " isDownloaded:"
                                                + contentItem.downloaded
                                                + " downloadedPosition:"
                                                + contentItem.downloadedPosition
                                                + " titleId:" + contentItem.titleId
                                                + " contentName:"
                                                + contentItem.contentName);

                                        // The title lookup only feeds the log; its failure is
                                        // caught on its own and does not keep the file from being
                                        // deleted.
                                        try {
                                            final Cursor cursor_title = database.rawQuery(
                                                    "SELECT * "
                                                            + "FROM title where title_id='"
                                                            + contentItem.titleId
                                                            + "'", null);
                                            while (cursor_title.moveToNext()) {
                                                TitleInfo titleItem = new TitleInfo();
                                                titleItem.titleName = cursor_title.getString(cursor_title
                                                        .getColumnIndex("book_name"));

                                                DebugLog.verbose(tag,"[DEBUG2] titleId:" + contentItem.titleId
                                                        + " titleName:" + "titleName:"
                                                        + "『" + titleItem.titleName + "』");

                                            }
                                            cursor_title.close();
                                        } catch (Exception e) {
                                            // cursor_titleのcatch
                                            Logger.logException(e);
                                            DebugLog.debug(tag,"[DEBUG2] SQLite cursor_title Exception:"
                                                    + e.toString());
                                        }
                                    }
                                }
                                cursor.close();

                            } catch (Exception e1) {
                                // A query failure is logged and the loop moves on to the next
                                // file; names already added for this file stay in their lists and
                                // are still acted on.
                                Logger.logException(e1);
                                DebugLog.debug(tag,"[DEBUG2] SQLite get data Exception:" + e1.toString());
                            }
                        }
                    }
                }
                database.close();
                mDatabaseHelper.close();

                DebugLog.verbose(tag,"[DEBUG2] 【クリーニング実施前 内部全ファイル】 FileListAllStorageInternal:"
                                                      + internalFileNames);

                // 外部ストレージが有効と判断されたとき
                //When external storage is judged to be valid
                if (EbookUtil.isExternalStorageAvailable(getApplicationContext())) {
                    if(debugEnabled) {
                        // テスト用データ書きこみ処理
                        //Test data write processing
                        createDebugFile(externalFolder + "V0000031811_0001Ex.tmp");
                        createDebugFile(externalFolder + "V0001000890_0001Ex.epub.tmp");
                        createDebugFile(externalFolder + "sample2.tmp");
                        createDebugFile(externalFolder + "sample.tmp");
                    }
                    externalFiles = new File(externalFolder).listFiles();
                    if(externalFiles != null) {
                        for (int i = 0; i < externalFiles.length; i++) {
                            //端末外部のファイルを取得
                            //Acquire files outside the terminal
                            if (externalFiles[i].isFile()) {
                                // External files are collected by name for the log only; the one
                                // kind of external file that gets deleted is the temp-extension
                                // file.
                                externalFileNames.add(externalFiles[i].getName());
                            }
                            if (externalFiles[i].isFile()
                                    && (externalFiles[i].getName()).endsWith(AppConstants.TEMP_EXTENSION)) {
                                //ファイル名が一時ファイルの拡張子で終わるものを検索
                                // Search for files whose file name ends with the temp extension
                                externalTempNames.add(externalFiles[i].getName());
                            }
                        }
                    }
                    DebugLog.verbose(tag,"[DEBUG2] 【クリーニング実施前 外部全ファイル】 FileListAllStorageExternal:" + externalFileNames);
                } else {
                    //外部ストレージが有効でないと判断されたとき
                    //When external storage is judged to be invalid
                    DebugLog.verbose(tag,"[DEBUG2] Util.canUseExternalMemory()　NG");
                }

                if(debugEnabled) {
                    // テスト用データ書きこみ処理
                    // Test data write processing
                    createDebugFile(cacheFolder + "/V0000007533_0001.book");
                    createDebugFile(cacheFolder + "/V0000007533_0001.book.rdi");
                    createDebugFile(cacheFolder + "/V0000007533_0001.book.temp");
                    createDebugFile(cacheFolder + "/C0000002162_0001.udt");
                    createDebugFile(cacheFolder + "/C0000002162_0001.zbf");
                    createDebugFile(cacheFolder + "/C0000002162_0001.cop");
                }

                //キャッシュストレージのクリーニング対象取得
                //Acquire cleaning target of cache storage
                cacheFiles = new File(cacheFolder).listFiles();
                if(cacheFiles != null) {
                    for (int i = 0; i < cacheFiles.length; i++) {
                        if (cacheFiles[i].isFile()) {
                            // キャッシュのファイルを取得
                            // Get the file in the cache
                            cacheFileNames.add(cacheFiles[i].getName());
                        }
                        final String extensionBookFiles[] = {".book", ".rdi", ".temp"};
                        final String extensionBinaryFiles[] = {".udt", ".zbf", ".cop"};

                        // Each else-if chain adds a file at most once per list, by its final
                        // suffix: a.book.temp ends with .temp, so it enters the book list through
                        // the third branch, and a.book.rdi enters through the second.
                        if (cacheFiles[i].isFile()
                                && (cacheFiles[i].getName()).endsWith(extensionBookFiles[0])) {
                            // キャッシュファイルのBookFileを取得
                            // 現在参照してる拡張子は「.book」
                            // Get BookFile of cache file
                            // Extension currently referenced is ".book"
                            cacheBookNames.add(cacheFiles[i].getName());
                        } else if (cacheFiles[i].isFile()
                                && (cacheFiles[i].getName()).endsWith(extensionBookFiles[1])) {
                            // キャッシュファイルのBookFileを取得
                            // 現在参照してる拡張子は「.rdi」
                            // Get BookFile of cache file
                            // Extension currently referenced is ".rdi"
                            cacheBookNames.add(cacheFiles[i].getName());
                        } else if (cacheFiles[i].isFile()
                                && (cacheFiles[i].getName())
                                .endsWith(extensionBookFiles[2])) {
                            // キャッシュファイルのBookFileを取得
                            // 現在参照してる拡張子は「.temp」
                            // Get BookFile of cache file
                            // Extension currently referenced is ".temp"
                            cacheBookNames.add(cacheFiles[i].getName());
                        }

                        // キャッシュファイルのBinaryFileを取得
                        // 現在参照してる拡張子は「.udt」「.zbf」「.cop」
                        // Get BinaryFile of cache file
                        // Extensions currently referenced are ".udt", ".zbf" and ".cop"
                        if (cacheFiles[i].isFile()
                                && (cacheFiles[i].getName()).endsWith(extensionBinaryFiles[0])) {
                            // No book suffix ends with a binary suffix or the other way round, so
                            // a cache file falls into at most one of the two lists and is deleted
                            // at most once; cache files with any other extension are left in
                            // place.
                            cacheBinaryNames.add(cacheFiles[i].getName());
                        } else if (cacheFiles[i].isFile()
                                && (cacheFiles[i].getName())
                                .endsWith(extensionBinaryFiles[1])) {
                            cacheBinaryNames.add(cacheFiles[i].getName());
                        } else if (cacheFiles[i].isFile()
                                && (cacheFiles[i].getName())
                                .endsWith(extensionBinaryFiles[2])) {
                            cacheBinaryNames.add(cacheFiles[i].getName());
                        }
                    }
                }
                DebugLog.verbose(tag,"[DEBUG2] 【クリーニング実施前 キャッシュ全ファイル】 FileListAllCache:"
                                                      + cacheFileNames);

                // Deletion runs in a fixed order: internal temps, external temps, read but not
                // downloaded books, sample.bex, cache book files, cache binary files, and then
                // thumbnails.
                if (internalTempNames != null) {
                    //内部ストレージの一時ファイルの削除
                    //Delete temp files in internal storage
                    for (int i = 0; i < internalTempNames.size(); i++) {
                        // The lists are untyped, so each entry is cast back to String; every add
                        // above passes a String from getName.
                        String fileName = (String) internalTempNames.get(i);
                        String internalfullPathFileName = internalFolder + fileName;
                        deleteFullPathFile(internalfullPathFileName);
                    }
                }

                // Availability is checked again here, so if external storage went away after the
                // scan its temp files are left alone.
                if (EbookUtil.isExternalStorageAvailable(getApplicationContext())
                        && externalTempNames != null) {
                    //外部ストレージの一時ファイルの削除
                    // Delete temp files in external storage
                    for (int i = 0; i < externalTempNames.size(); i++) {
                        String fileName = (String) externalTempNames.get(i);
                        String externalfullPathFileName = externalFolder + fileName;
                        deleteFullPathFile(externalfullPathFileName);
                    }
                }

                if (internalDownloadedNames != null) {
                    //内部ストレージの既読・未ダウンロード作品のファイルの削除
                    //Deletion of files of read and undownloaded works in internal storage
                    for (int i = 0; i < internalDownloadedNames.size(); i++) {
                        String fileName = (String) internalDownloadedNames.get(i);
                        String internalfullPathFileName = internalFolder + fileName;
                        deleteFullPathFile(internalfullPathFileName);
                    }
                }

                if (internalSampleNames != null) {
                    //内部ストレージのsample.bexの削除
                    //Delete sample.bex in internal storage
                    for (int i = 0; i < internalSampleNames.size(); i++) {
                        // Only the exact name sample.bex is deleted; other book-extension names in
                        // this list stay on disk unless the read check queued them.
                        if (((String) internalSampleNames.get(i))
                                .equals("sample.bex")) {
                            String fileName = (String) internalSampleNames.get(i);
                            String internalfullPathFileName = internalFolder
                                    + fileName;
                            deleteFullPathFile(internalfullPathFileName);
                        }
                    }
                }

                // キャッシュファイル BookFIle削除の処理
                // Cache file BookFile deletion process
                if (cacheBookNames != null) {
                    for (int i = 0; i < cacheBookNames.size(); i++) {
                        String fileName = (String) cacheBookNames.get(i);
                        // getAbsolutePath gives the cache path without a trailing separator, hence
                        // the explicit slash here, unlike the download folders.
                        String cacheFullPathFileName = cacheFolder + "/" + fileName;
                        deleteFullPathFile(cacheFullPathFileName);
                    }
                }

                // キャッシュファイルの BinaryFile削除の処理
                // Processing for deleting cache file BinaryFile
                if (cacheBinaryNames != null) {
                    for (int i = 0; i < cacheBinaryNames.size(); i++) {
                        String fileName = (String) cacheBinaryNames.get(i);
                        String cacheFullPathFileName = cacheFolder + "/" + fileName;
                        deleteFullPathFile(cacheFullPathFileName);
                    }
                }

                // 書影格納フォルダのクリーニング（未実施の場合のみ）
                // Cleaning of the thumbnail folder (only if not yet done)
                clearState = PreferenceStore.getString(preferenceKey, "");

                DebugLog.verbose(tag,"[DEBUG2] PreferencesStateClearForInsideThumbnail:" + clearState);

                // Only the exact value Processed skips the thumbnail step; that value is written
                // only after a clear that ran on a matching day.
                if((clearState.equals("Processed"))) {
                    //in case, already clear executed
                    DebugLog.verbose(tag,"[DEBUG2] InsideThumbnail　clear do NG");
                } else {
                    //in case, not yet clear
                    DebugLog.verbose(tag,"[DEBUG2] InsideThumbnail　clear do OK");

                    try {
                        if (!userId.equals(""))
                        {
                            DebugLog.verbose(tag,"[DEBUG2] USER_ID:"+userId);
                            //ユーザーIDの最後の1文字が当日の日にちの一の位と一致すればクリーニング実行
                            //Execute cleaning if the last character of the user ID matches the last digit of the day
                            userIdLastChar = userId.substring(userId.length()-1, userId.length());
                            DebugLog.verbose(tag, "[DEBUG2] UserIDLastChar:"+ userIdLastChar);

                            // Calendar.getInstance uses the device's default time zone, so the day
                            // compared is the local date.
                            calendar = Calendar.getInstance();
                            dayOfMonth = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));

                            // With a user ID ending in 7, the day strings 7, 17 and 27 match (37
                            // never occurs); ending in 0 matches 10, 20 and 30; ending in 1
                            // matches 1, 11, 21 and 31. A last character that is not a digit never
                            // matches, so the thumbnail clear never runs for that user.
                            if( (dayOfMonth.equals(userIdLastChar)) ||
                                    (dayOfMonth.equals("1"+userIdLastChar))
                                    ||  (dayOfMonth.equals("2"+userIdLastChar))
                                    ||  (dayOfMonth.equals("3"+userIdLastChar)) )
                            {
                                //Folder内の拡張子がjpgのファイルをすべて消す
                                //Delete all jpg files in the folder
                                this.insideThumbnailFiles = (new File(insideThumbnailFolder)).listFiles();
                                // Only regular files ending in .jpg are collected; other files and
                                // subfolders in the thumbnail folder stay.
                                if(this.insideThumbnailFiles != null) {
                                    for(int i = 0; i < this.insideThumbnailFiles.length; i++) {
                                        //書影フォルダのファイルを取得
                                        //Get the file in the thumbnail folder
                                        if (this.insideThumbnailFiles[i].isFile()) {
                                            this.insideThumbnailFileNames.add(this.insideThumbnailFiles[i].getName());
                                        }
                                        // ファイル名が、.jpg で終わるものを検索
                                        // Search for files with a file name ending with .jpg
                                        if (this.insideThumbnailFiles[i].isFile() && (this.insideThumbnailFiles[i].getName()).endsWith(".jpg")) {
                                            //書影画像(.jpg)
                                            //Thumbnail image (.jpg)
                                            this.insideThumbnailJpgNames.add(this.insideThumbnailFiles[i].getName());
                                        }
                                    }
                                }

                                DebugLog.verbose(tag, "[DEBUG2]  【クリーニング実施前 書影全ファイル】 FileListAllInsideThumbnail:" + this.insideThumbnailFileNames);

                                if (insideThumbnailJpgNames != null) {
                                    // The file name is appended directly to the thumbnail folder
                                    // path, so that path must end with a separator; the flag is
                                    // written after this loop whatever each delete did, because
                                    // deleteFullPathFile does not pass on failures.
                                    for (int i = 0; i < insideThumbnailJpgNames.size(); i++) {
                                        String fileName1 = (String)insideThumbnailJpgNames.get(i);
                                        String insideThumbnailFullPathFileName = insideThumbnailFolder + fileName1;
                                        deleteFullPathFile(insideThumbnailFullPathFileName);
                                    }
                                }

                                //クリーニング済みを記録
                                //Record that the clear was done
                                PreferenceStore.putString(preferenceKey, "Processed");
                            } else {
                                // Reached when today does not match the user ID; the flag stays
                                // unset, so a later run on a matching day performs the clear.
                                DebugLog.verbose(tag,"[DEBUG2] InsideThumbnail　clear Already Processed");
                            }
                        }
                        else
                        {
                            DebugLog.verbose(tag,"[DEBUG2] UserID is NULL");
                        }
                    }
                    catch (Exception e)
                    {
                        // Errors in the thumbnail step are logged and the final listings still
                        // run; if the error came before the flag was written, the clear is tried
                        // again on a later run.
                        Logger.logException(e);
                        DebugLog.debug(tag,"[DEBUG2] InsideThumbnail clear Exception:"
                                + e.toString());
                    }
                }

                //クリーン後にファイルリストを改めて取得
                //Acquire the file list again after cleaning
                System.gc();

                //内部ストレージにあるファイルを全て取得
                //Acquire all the files in internal storage
                internalFileNames.clear();
                // The after listing reuses the File arrays from the first scan: isFile returns
                // false for entries deleted since, so they drop out, but files created after the
                // scan do not appear.
                if(internalFiles != null) {
                    for (int i = 0; i < internalFiles.length; i++) {
                        if (internalFiles[i].isFile()) {
                            internalFileNames.add(internalFiles[i].getName());
                        }
                    }
                }
                DebugLog.verbose(tag,"[DEBUG2] 【クリーニング実施後 内部全ファイル】 FileListAllStorageInternal:"
                                                      + internalFileNames);

                externalFileNames.clear();

                if (externalFiles != null) {
                    for (int i = 0; i < externalFiles.length; i++) {
                        if (externalFiles[i].isFile()) {
                            externalFileNames.add(externalFiles[i].getName());
                        }
                    }
                }
                DebugLog.verbose(tag,"[DEBUG2] 【クリーニング実施後外部全ファイル】 FileListAllStorageExternal:"
                                                      + externalFileNames);

                cacheFileNames.clear();

                if (cacheFiles != null) {
                    for (int i = 0; i < cacheFiles.length; i++) {
                        if (cacheFiles[i].isFile()) {
                            cacheFileNames.add(cacheFiles[i].getName());
                        }
                    }
                }
                DebugLog.verbose(tag,"[DEBUG2] 【クリーニング実施後 キャッシュ全ファイル】 FileListAllCache:"
                                                      + cacheFileNames);

                // The thumbnail folder was listed above only on a matching day; otherwise it is
                // listed here for the first time, so this listing shows the folder after any
                // clear.
                if(insideThumbnailFiles == null) {
                    //書影フォルダのファイルをまだ取得していない場合はここで取得
                    //Get the thumbnail folder files here if they were not listed yet
                    insideThumbnailFiles = (new File(insideThumbnailFolder)).listFiles();
                }

                insideThumbnailFileNames.clear();

                if (insideThumbnailFiles != null) {
                    for (int i = 0; i < insideThumbnailFiles.length; i++) {
                        if (insideThumbnailFiles[i].isFile()) {
                            insideThumbnailFileNames.add(insideThumbnailFiles[i].getName());
                        }
                    }
                }

                DebugLog.verbose(tag, "[DEBUG2]  【クリーニング実施後 書影全ファイル】 FileListAllInsideThumbnail:" + insideThumbnailFileNames);

                System.gc();
            }

		}	catch (Exception e1) {
				// Any exception escaping the steps above ends the run early and is only logged;
				// the broadcast below is still sent.
				Logger.logException(e1);
				DebugLog.debug(tag,"[DEBUG2] CleaningService　Exception:" + e1.toString());
		}

        // CLEAN FINISH is broadcast on every run, whether cleaning was skipped, completed or
        // stopped by an exception.
        Intent intent1 = new Intent();
        intent1.setAction("CLEAN FINISH");
        getBaseContext().sendBroadcast(intent1);

    }

	
	/**
	 * ファイル削除処理<br>
	 * エラーが発生した場合はログを吐いてそのまま次の処理へ
	 *
	 * @param fullPathFileName
	 * @return
	 */
	private boolean deleteFullPathFile(final String fullPathFileName) {
		// The result only reports that no exception was thrown; File.delete's own false return for
		// a missing or undeletable file is not checked, and no caller here reads the result.
		boolean clearFlag = false;
		try {
			final File file = new File(fullPathFileName);
			file.delete();
			clearFlag = true;
		} catch (Exception e) {
			Logger.logException(e);
			DebugLog.debug(tag,"[DEBUG2] deleteFileFullPath:" + fullPathFileName
					+ "delete Exception:" + e.toString());
		}
		return clearFlag;
	}
	
	private boolean createDebugFile(final String fullPathFileName) {
		// Writes the fixed text test data to the path, replacing any existing file's contents, and
		// returns false if opening or writing throws.
		boolean clearFlag = false;
		OutputStreamWriter osw = null;
		try {
			FileOutputStream fos = new FileOutputStream(fullPathFileName);
			osw = new OutputStreamWriter(fos);
			osw.write("test data");
			osw.flush();
			osw.close();
			clearFlag = true;
		} catch (Exception e) {
			Logger.logException(e);
			DebugLog.debug(tag,"[DEBUG2] makeDebugfile(path:" + fullPathFileName
					+ ") Exception:" + e.toString());
		}
		return clearFlag;
	}

}
