/*
 * Reads and writes bookmark rows through a T_BookMarkForViewerDao, scoping most calls to the
 * userNo fixed at construction. Both insert variants unpack a BookMark into ints and pass them to
 * insertMethod. insertMethod deletes any row for this user with the same contents name and kind,
 * then inserts the new one in a single transaction, so a repeated insert replaces the row rather
 * than adding one. The read methods turn the first cursor row into a BookMark, or every row into a
 * list, and close the cursor before returning. copyToInsert copies the rows returned by
 * readAllUser to the current user, but only when that user has none for the contents.
 */
package jp.co.welrirel.android.xmdf.app.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.ixvano.ebook.util.DebugLog;
import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.app.db.dao.T_BookMarkForViewerDao;

/**
 * ブックマーク管理テーブルのラッパ
 */
public class T_BookMarkForViewer{

    static public String TAG = "T_BookMarkForViewer";

    public static int SIORI_KIND_ZERO = 0;
    public static int SIORI_KIND_ONE = 1;
    public static int SIORI_KIND_TWO = 2;
    public static int SIORI_KIND_AUTO = 3;
    public static int SIORI_KIND_FOUR = 4;
    public static int SIORI_KIND_AUTOUNREAD = 5;
    public static int SIORI_KIND_UNREAD = 6;
    
    private static final int MAX_CONTENTS_COUNT = 10;
    
    /**
     * Every table access of this wrapper goes through this DAO; it shares the SQLiteDatabase
     * passed to the constructor, which this class never opens or closes.
     */
    private T_BookMarkForViewerDao mBookMarkDao = null;
    
    /**
     * User scope passed with each delete, read and insert; readNoUser does not filter by it but
     * stamps it on its result.
     */
    private String userNo = null; 
    
    /**
     * ブックマーク管理テーブルのラッパクラスを初期化する。
     */
    public T_BookMarkForViewer(SQLiteDatabase db, String userNo){
        mBookMarkDao = new T_BookMarkForViewerDao(db);
        
        this.userNo = userNo;
    }

    /**
     * しおりテーブルに1行登録する
     * @param bookmark 挿入するレコードのデータを格納したBookMark
     * @param contentsName 挿入するレコードのコンテンツ名
     * @param kind 挿入するレコードしおり種別
     * @return 挿入したレコードの行_id 失敗した場合は-1
     */
    public long insert(BookMark bookmark, String contentsName, int kind){
    	// The (int) casts keep only the low 32 bits of a long value, so a flow ID of 4294967301
    	// would be written as 5; read later returns these int values widened back to long.
    	return insertMethod(contentsName, kind, (int)bookmark.getFlowID(),
    		(int)bookmark.getCharID(), bookmark.getWordID(), bookmark.getBlockNo(),
    		(int)bookmark.getOffset(), bookmark.getSecDirStartPos(), 
    		bookmark.getSecClippingOffset());
    }

    /**
     * しおりテーブルに1行登録する(オフセットは引数の値を使用する)
     * @param bookmark 挿入するレコードのデータを格納したBookMark
     * @param contentsName 挿入するレコードのコンテンツ名
     * @param kind 挿入するレコードしおり種別
     * @param blockCharID 挿入するレコードのオフセット(数値文字列)
     * @return 挿入したレコードの行_id 失敗した場合は-1
     */
    public long insert_rate(BookMark bookmark, String contentsName, int kind, String blockCharID){
    	
    	// Same as insert except the offset comes from blockCharID: "120" stores offset 120, while
    	// null or non-numeric text such as "12a" makes Integer.valueOf throw NumberFormatException
    	// before any row is deleted.
    	return insertMethod(contentsName, kind, (int)bookmark.getFlowID(),
    		(int)bookmark.getCharID(), bookmark.getWordID(), bookmark.getBlockNo(), 
    		Integer.valueOf(blockCharID), bookmark.getSecDirStartPos(), bookmark.getSecClippingOffset());	
    }


    /**
     * 種別が引数と等しい行を削除する
     * @param kind 種別
     * @return 削除された行の数
     */
    public long delete(Integer kind){
        // Removes rows of this kind for this user across every contents name.
        return mBookMarkDao.delete(kind, userNo);

    }
    
    /**
     * コンテンツ名と種別を指定して行を削除する
     * @param contentsName コンテンツ名
     * @param kind 種別
     * @return 削除された行の数
     */
    public long delete(String contentsName, Integer kind){
        // Also called by insertMethod inside its transaction to clear the row that is about to be
        // replaced.
        return mBookMarkDao.delete(contentsName, kind, userNo);
    }

    
    /**
     * コンテンツ名が引数と等しい行を削除する。
     * @param contentsName コンテンツ名
     * @return 削除された行の数
     */
    public long deleteAll(String contentsName){
        // Removes every kind for the contents name, scoped to this user.
        return mBookMarkDao.deleteAll(contentsName, userNo);

    }
    
    /**
     * コンテンツ名と種別を指定してレコードを取得する
     * @param contentsName コンテンツ名
     * @param kind 種別
     * @return 取得したレコード、存在しない場合はnull
     */
    public BookMark read(String contentsName, Integer kind){
        BookMark bookmark = null;

        //Cursorを受け取る
        Cursor _cursor = mBookMarkDao.read(contentsName, kind, userNo);

        // On an empty cursor moveToFirst just returns false; the getCount check below keeps the
        // column reads from running then.
        _cursor.moveToFirst();

        //_cursor.getCount()が0の時には条件に合ったデータが無かったということ
        if(_cursor.getCount() != 0){
            // Only the first matching row is used; columns are looked up by name, so this does not
            // depend on the query's column order, unlike getBookMark.
            long flowID = _cursor.getInt(_cursor.getColumnIndex("flowID"));
            long charID = _cursor.getInt(_cursor.getColumnIndex("charID"));
            int blockNo = _cursor.getInt(_cursor.getColumnIndex("blockNo"));
            int offset = _cursor.getInt(_cursor.getColumnIndex("offset"));
            int secDirStartPos = _cursor.getInt(_cursor.getColumnIndex("secDirStartPos"));
            int secClippingOffset = _cursor.getInt(_cursor.getColumnIndex("secClippingOffset"));
            
            bookmark = new BookMark();
            bookmark.setFlowID(flowID);
            bookmark.setCharID(charID);
            bookmark.setBlockNo(blockNo);
            bookmark.setOffset(offset);
            // The two section values are narrowed to short, so a stored 70000 would come back as
            // 4464.
            bookmark.setSecDirStartPos((short)secDirStartPos);
            bookmark.setSecClippingOffset( (short)secClippingOffset);
           
            // The owner comes from the row itself, unlike readNoUser.
            bookmark.setUserNo(_cursor.getString(_cursor.getColumnIndex("userNo")));
        }

        _cursor.close();
        return bookmark;
    }
    
    /**
     * ユーザー番号を条件にせずブックマークを取得し、現在のユーザー番号を設定して返す。
     * @param contentsName コンテンツ名
     * @param kind 種別
     * @return 取得したレコード、存在しない場合はnull
     */
    public BookMark readNoUser(String contentsName, Integer kind){
        // Looks the row up by contents name and kind for any user; if several users have one, only
        // the first row the DAO returns is used.
        BookMark bookmark = null;

        //Cursorを受け取る
        Cursor _cursor = mBookMarkDao.readNoUser(contentsName, kind);

        _cursor.moveToFirst();

        // Logs the match count before the cursor is read, including when it is zero.
        DebugLog.info("MIG", "[T_BookmarkForViewer#readNoUser()] _cursor.getCount()=" + _cursor.getCount());
        
        //_cursor.getCount()が0の時には条件に合ったデータが無かったということ
        if(_cursor.getCount() != 0){
            long flowID = _cursor.getInt(_cursor.getColumnIndex("flowID"));
            long charID = _cursor.getInt(_cursor.getColumnIndex("charID"));
            int blockNo = _cursor.getInt(_cursor.getColumnIndex("blockNo"));
            int offset = _cursor.getInt(_cursor.getColumnIndex("offset"));
            int secDirStartPos = _cursor.getInt(_cursor.getColumnIndex("secDirStartPos"));
            int secClippingOffset = _cursor.getInt(_cursor.getColumnIndex("secClippingOffset"));
            
            bookmark = new BookMark();
            bookmark.setFlowID(flowID);
            bookmark.setCharID(charID);
            bookmark.setBlockNo(blockNo);
            bookmark.setOffset(offset);
            bookmark.setSecDirStartPos((short)secDirStartPos);
            bookmark.setSecClippingOffset( (short)secClippingOffset);
           
            // The result carries this wrapper's userNo rather than the owner stored in the row.
            bookmark.setUserNo(userNo);
        }
        
        _cursor.close();
        
        return bookmark;
    }
    
    /**
     * コンテンツ名が引数と等しい行のレコードを全て取得する
     * @param contentsName コンテンツ名
     * @return 取得したレコードのリスト、存在しない場合はnull
     */
    public List readbyContentsName(String contentsName, Integer kind){
        List list = null;
        
        BookMark bookmark = null;

        //Cursorを受け取る
        Cursor _cursor = mBookMarkDao.readAll(contentsName, userNo);

        _cursor.moveToFirst();
        
        //_cursor.getCount()が0の時には条件に合ったデータが無かったということ
        if(_cursor.getCount() != 0){
            long flowID = _cursor.getInt(_cursor.getColumnIndex("flowID"));
            long charID = _cursor.getInt(_cursor.getColumnIndex("charID"));
            int blockNo = _cursor.getInt(_cursor.getColumnIndex("blockNo"));
            int offset = _cursor.getInt(_cursor.getColumnIndex("offset"));
            int secDirStartPos = _cursor.getInt(_cursor.getColumnIndex("secDirStartPos"));
            int secClippingOffset = _cursor.getInt(_cursor.getColumnIndex("secClippingOffset"));
            
            bookmark = new BookMark();
            bookmark.setFlowID(flowID);
            bookmark.setCharID(charID);
            bookmark.setBlockNo(blockNo);
            bookmark.setOffset(offset);
            bookmark.setSecDirStartPos((short)secDirStartPos);
            bookmark.setSecClippingOffset( (short)secClippingOffset);
           
            bookmark.setUserNo(_cursor.getString(_cursor.getColumnIndex("userNo")));
            
            // The list is created only once at least one row exists, so callers must handle a null
            // result.
            list =  new ArrayList();
            
            // Rewinds to the first row before the loop; each row is converted by getBookMark, so
            // the list follows the order the DAO's query returns.
            _cursor.moveToFirst();
            while( !_cursor.isAfterLast() ){
                BookMark bm = this.getBookMark(_cursor);
                list.add(bm);

                _cursor.moveToNext();
            }
        }

        _cursor.close();
        
        return list;

    }
    
    /**
     * Builds a BookMark from the cursor's current row by fixed column positions 2, 3 and 5 to 9,
     * so it only works for queries with a matching column order; positions 0, 1 and 4 are skipped
     * and the cursor is not moved.
     */
    private BookMark getBookMark(Cursor cursor){
        BookMark bookmark = null;
        
        long flowID = cursor.getLong(2);
        long charID = cursor.getLong(3);
        int blockNo = cursor.getInt(5);
        long offset = cursor.getLong(6);
        // getShort narrows the stored values to short before they are widened back to int.
        int secDirStartPos = cursor.getShort(7);
        int secClippingOffset = cursor.getShort(8);
        
        bookmark = new BookMark();
        bookmark.setFlowID(flowID);
        bookmark.setCharID(charID);
        bookmark.setBlockNo(blockNo);
        bookmark.setOffset(offset);
        bookmark.setSecDirStartPos((short)secDirStartPos);
        bookmark.setSecClippingOffset( (short)secClippingOffset);
        bookmark.setUserNo(cursor.getString(9));
        
        return bookmark;
    }

    /**
     * 同一のコンテンツ・しおり種別の行を削除し、1行登録する
     * @param contentsName 挿入するレコードのコンテンツ名
     * @param kind 挿入するレコードしおり種別
     * @return 挿入したレコードの行_id 失敗した場合は-1
     */
    private long insertMethod( String contentsName, int kind, int flowID,
    		int charID, int wordID, int blockNo,
    		int offset, int secDirStartPos, int secClippingOffset  ){
        // Delete and insert share one transaction: if the insert throws, commit is skipped, end()
        // rolls the delete back as well and the exception reaches the caller, so the old row
        // survives.
        long ret = 0;
        
        mBookMarkDao.begin();
        try{
            //同じしおり種別のデータを削除する
           	delete(contentsName, Integer.valueOf(kind));

            //しおりデータを登録する
            ret = mBookMarkDao.insert(contentsName, kind, flowID, charID,
            		wordID, blockNo, offset, secDirStartPos, secClippingOffset, userNo);
            
            // Marks the transaction successful and must run before end(), otherwise endTransaction
            // discards both the delete and the insert; an insert that returns -1 without throwing
            // still reaches this line, so its delete is kept.
            mBookMarkDao.commit();
        }finally{
            mBookMarkDao.end();
        }
        return ret;

    }
    
    /**
     * 今（userNo）のユーザのコンテンツのデータがなかったら全ユーザ用のしおりから
     * 今のユーザのコンテンツしおりを新規作成する。
     * 存在したらinsertしない。
     * @param contentsId コンテンツID
     * @return 処理に失敗した場合はfalse
     */
    public boolean copyToInsert( final String contentsId ) {
    	// Starts true and is only cleared by the catch below; a run that copies nothing also
    	// returns true.
    	boolean ret = true;	// 処理結果フラグ
        //   全ユーザーのブックマーク情報のカーソル
        Cursor	cursorAllUserBookMark = null;
        //   ユーザー「今のユーザー」のブックマーク情報のカーソル
        Cursor	cursorNowUserBookMark = null;

        try{
            //--- 全ユーザーのブックマークテーブルのカーソルを取得
    		cursorAllUserBookMark = mBookMarkDao.readAllUser(contentsId);
    		// Both cursors are opened before the check so the finally block can close whichever
    		// was created, even if the second query throws.
    		cursorNowUserBookMark = mBookMarkDao.readUser(contentsId, userNo);
    		// 全ユーザーのしおりデータが存在し、今のユーザーのしおりデータが無い場合のみ登録する
    		if (cursorAllUserBookMark.getCount() != 0 && cursorNowUserBookMark.getCount() <= 0) {
    			// 最初へ移動
    			cursorAllUserBookMark.moveToFirst();
    			// 全ユーザーのコンテンツしおりデータの数だけループ
    			while(!(cursorAllUserBookMark.isAfterLast())) {	// 最後のレコードへ移動したら処理を終了
        			// 「今のユーザー」のブックマーク情報を設定
        			this.mBookMarkDao.insertWithUserNo(cursorAllUserBookMark, userNo);
        			
    				// 次の位置へ移動
    				cursorAllUserBookMark.moveToNext();
	    	    }
    		}
    	} catch (Exception e) {
    		// 失敗
    		ret = false;
        }finally {
        	// オブジェクトが開いたままの場合
        	if (cursorNowUserBookMark != null && !cursorNowUserBookMark.isClosed()) {
        		// オブジェクトを一旦クローズ
        		cursorNowUserBookMark.close();
        	}
        	// オブジェクトが開いたままの場合
        	if (cursorAllUserBookMark != null && !cursorAllUserBookMark.isClosed()) {
        		// オブジェクトを一旦クローズ
        		cursorAllUserBookMark.close();
        	}
        }
        // Any Exception from the queries or inserts is swallowed and reported only as false.
        return ret;
    }
}
