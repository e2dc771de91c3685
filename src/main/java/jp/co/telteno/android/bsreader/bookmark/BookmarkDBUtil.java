/*
 * Reads and writes bookmarks in a database opened through BookmarkDBHelper: one bookmarkbase row
 * per book, found by its Base64-encoded guid, and bookmarkdetail rows keyed by base id and type. A
 * caller normally gets the base id from selectBookmark, then reads details or saves them with
 * updateBookmark, insertBookmark or deleteBookmark. insertBookmark caps the base table by evicting
 * the least recently updated row. The constructor raises, and close lowers, a static update flag
 * shared by all instances.
 */
package jp.co.telteno.android.bsreader.bookmark;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;

import jp.co.ixvano.ebook.util.DebugLog;

public class BookmarkDBUtil {
    /** DB */
    private SQLiteDatabase db = null;
    
    
    /**
     * Same as passing tran 1, which takes the getReadableDatabase branch.
     */
    public BookmarkDBUtil (BookmarkDBHelper dbHelper) {
    	this(dbHelper, 1);
    }
    
    /**
     * Any tran other than 1 uses getWritableDatabase. If opening throws SQLiteException, db stays
     * null and startUpdate is skipped. Every method below then does nothing or returns its empty
     * value, and selectBookmark returns -1.
     */
    public BookmarkDBUtil (BookmarkDBHelper dbHelper, int tran) {
    	try {
            if (tran == 1) {
                db = dbHelper.getReadableDatabase();
            } else {
                db = dbHelper.getWritableDatabase();
            }
            // The flag is static, so closing any one instance clears it even while another
            // instance is still open.
            startUpdate();
    	} catch (SQLiteException s) {
        	DebugLog.debug("BookmarkDBUtil", s.getMessage());
    	}
    }
    
    /**
     * bookmarkbase から_id を取得する。
     */
    public long selectBookmark(byte[] guid){
        String sql = null;
        
        long baseid = 0;
        
        // The lookup matches only because insertBookmark stores the guid with the same
        // Base64.encode.
        String toVia64 = Base64.encode(guid);
        
        // Returns -1 when db is unusable and 0 when no row matches, since AUTOINCREMENT ids start
        // at 1. Otherwise it returns the matching _id.
        if(db != null && db.isOpen()){
            sql = "SELECT _id FROM bookmarkbase "
                    + "WHERE guid = ? limit 1";
            
            Cursor c = db.rawQuery(sql, new String[] {toVia64});
            if(c.getCount() != 0){
                c.moveToFirst();
                baseid = c.getLong(0);
            }
            c.close();
        }else{
            baseid = -1;
        }
        
        return baseid;
    }
    
    /**
     * bookmarkbaseid と type を元に、bookmarkdetail のレコードの有無を取得。
     */
    public boolean isUsedBookmarkSlotBox(long basetablekey, int type){
        long result = 0;
        
        if(db != null && db.isOpen()){
            String sql = "SELECT count(_id) FROM bookmarkdetail "
                        + "WHERE bookmarkbaseid = ? "
                        + "AND type = ?";
            Cursor c = db.rawQuery(sql, new String[]{String.valueOf(basetablekey), String.valueOf(type)});
            
            if(c.getCount() == 0){
                c.close();
            }else{
                c.moveToFirst();
                result = c.getLong(0);
                c.close();
            }
        }
        
        // Any count above 0 gives true, including a count of 2 from duplicate rows.
        return (result == 0) ? false : true;
    }
    
    /* bookmarkbaseid と、type を元に、detail 用のオブジェクトを作成 */
    public BookmarkDetail selectBookDetail(long baseid, int type){
        Cursor c = null;
        BookmarkDetail detailbean = null;
        
        // Returns null when db is unusable or nothing matches. With several matching rows, only
        // the first one the cursor yields is read.
        if(db != null && db.isOpen()){
            c = db.query("bookmarkdetail", BookmarkDetail.ARRAY_COLUMNS_NAME,
                    "bookmarkbaseid = ?AND type = ?",
                    new String[]{String.valueOf(baseid), String.valueOf(type)}, null, null, null);
            
            if(c.getCount() == 0){
                c.close();
            }else{
                c.moveToFirst();
                detailbean = createBookmarkDetail(c);
                c.close();
            }
        }
            
        return detailbean;
    }
    
    /* bookmarkbaseid を元に、detail を取得。 */
    public ArrayList selectBookDetail(long baseid){
        Cursor c = null;
        
        ArrayList detailarray = new ArrayList();
        if (db == null) {
            return detailarray;
        }
        // Sorting by type keeps the list in type order; no matching rows gives an empty list.
        c = db.query("bookmarkdetail", BookmarkDetail.ARRAY_COLUMNS_NAME,
                "bookmarkbaseid = ?",
                new String[]{String.valueOf(baseid)}, null, null, "type");
        
        if(c.getCount() > 0){
            // A fresh cursor sits before the first row, so moveToNext also reads that first row.
            while(c.moveToNext()){
                detailarray.add(createBookmarkDetail(c));
            }
        }
        c.close();
        
        
        return detailarray;
    }
    
    /**
     * Cursor からディテールのBean を作成。
     * 
     * @param c cursor
     */
    
    private BookmarkDetail createBookmarkDetail(Cursor c){
        // Each column is copied only when the cursor has it, because getColumnIndex gives -1
        // otherwise. Fields that were not selected keep BookmarkDetail's defaults.
        BookmarkDetail detailbean = new BookmarkDetail(); 
        int index = 0;
        
        index = c.getColumnIndex("_id");
        if (index != -1) {
            detailbean._id = c.getInt(index);
        }
        
        index = c.getColumnIndex("bookmarkbaseid");
        if (index != -1) {
            detailbean.bookmarkbaseid = c.getInt(index);
        }
        
        index = c.getColumnIndex("type");
        if (index != -1) {
            detailbean.type = c.getInt(index);
        }
        
        index = c.getColumnIndex("viewermode");
        if (index != -1) {
            detailbean.viewerMode = c.getInt(index);
        }
        
        index = c.getColumnIndex("pageno");
        if (index != -1) {
            detailbean.pageNO = c.getInt(index);
        }
        
        index = c.getColumnIndex("frameno");
        if (index != -1) {
            detailbean.frameNO = c.getInt(index);
        }
        
        index = c.getColumnIndex("scrlflag");
        if (index != -1) {
            detailbean.scrlFlag = c.getInt(index);
        }
        
        index = c.getColumnIndex("offsetx");
        if (index != -1) {
            detailbean.offsetx = c.getInt(index);
        }
        
        index = c.getColumnIndex("offsety");
        if (index != -1) {
            detailbean.offsety = c.getInt(index);
        }
        
        index = c.getColumnIndex("komano");
        if (index != -1) {
            detailbean.komaNO = c.getInt(index);
        }
        
        index = c.getColumnIndex("stepno");
        if (index != -1) {
            detailbean.stepNO = c.getInt(index);
        }
        
        index = c.getColumnIndex("conditionflag");
        if(index != -1) {
            // A NULL column leaves the byte field as constructed instead of decoding.
            String base64 = c.getString(index);
            if (base64 != null) {
                detailbean.conditionflag = Base64.decode(base64);
            }
        }
        
        index = c.getColumnIndex("bunkohistory");
        if( index != -1) {
            if(c.getString(index) != null){
                detailbean.bunkoHistory = Base64.decode(c.getString(index));
            }
        }
        
        index = c.getColumnIndex("mastersegment");
        if(index != -1){
            detailbean.masterSegment = c.getInt(index);
        }
        
        return detailbean;
    }

    /**
     * Holds the detail passed with mode FALSE. Being static, it is shared by all instances and
     * outlives close, so a later LAST_UPDATE call can write it.
     */
    private static BookmarkDetail lastBookmarkDetail = new BookmarkDetail();
    
    /**
     * FALSE only remembers bean, and does so even when db is null. LAST_UPDATE writes the
     * remembered detail under the incoming _id and bookmarkbaseid, but keeps the remembered type.
     * TRUE writes bean as given.
     */
    public void updateBookmark(BookmarkDetail bean, UpdateMode mode) {
    	if (mode == UpdateMode.FALSE) {
    		lastBookmarkDetail = bean;
    		return;
    	}
    	if (mode == UpdateMode.LAST_UPDATE) {
    		long id = bean._id;
    		long baseid = bean.bookmarkbaseid; 
    		// bean now refers to the static object, so the next two assignments also change
    		// lastBookmarkDetail itself.
    		bean = lastBookmarkDetail;
    		bean._id = id;
    		bean.bookmarkbaseid = baseid;
    	}
        if(db != null && db.isOpen()){
            try{
                ContentValues cv = createContentValuesOfDetail(bean);
                
                String[] useKey = {String.valueOf(bean.bookmarkbaseid), String.valueOf(bean.type)};
                
                db.beginTransaction();
                // Update first and insert only when zero rows changed. Repeated saves for the same
                // base and type therefore rewrite one row instead of adding rows.
                if(db.update("bookmarkdetail", cv, "bookmarkbaseid = ? AND type = ? ", useKey) == 0){
                	db.insert("bookmarkdetail", "", cv);
                }
                ContentValues baseCv = new ContentValues();
                baseCv.put("updatetime", System.currentTimeMillis());
                
                // Refreshing updatetime marks this base as recently used, which delays its
                // eviction in insertBookmark.
                db.update("bookmarkbase", baseCv, "_id = " + bean.bookmarkbaseid, null);
                
                db.setTransactionSuccessful();
            }finally{
                db.endTransaction();
            }
        }
    }
    
    /**
     * Inserts a new bookmarkbase row on every call, without checking for an existing row with the
     * same guid. The new id is written back into bean.bookmarkbaseid before the detail is saved.
     */
    public void insertBookmark(BookmarkBase basebean, BookmarkDetail bean) {
        if(db != null && db.isOpen()){
            ContentValues cv = new ContentValues();
            cv.put("guid", Base64.encode(basebean.guid));
            cv.put("updatetime", System.currentTimeMillis());
            try{
                db.beginTransaction();
                bean.bookmarkbaseid = db.insert("bookmarkbase", "", cv);
                
                String[] useKey = {String.valueOf(bean.bookmarkbaseid), String.valueOf(bean.type)};
                ContentValues detailCV = createContentValuesOfDetail(bean);
                if(db.update("bookmarkdetail", detailCV, "bookmarkbaseid = ? AND type = ? ", useKey) == 0){
                    db.insert("bookmarkdetail", "", detailCV);
                }
                
                String sql = "SELECT _id FROM bookmarkbase WHERE _id > 0 " +
                        " ORDER BY updatetime ASC ";
                Cursor totalcursor = db.rawQuery(sql, null);
                
                // 16 件を超えたら最も古いしおりを削除する
                if(totalcursor.getCount() > 16){
                    // Rows are sorted by updatetime ascending, so the first row is the least
                    // recently saved. With 17 rows one is deleted, leaving 16. Only one row goes
                    // per call, so 20 rows become 19.
                    totalcursor.moveToFirst();
                    long useOldID = totalcursor.getLong(0);
                    
                    db.delete("bookmarkbase", "_id = " + useOldID, null);
                    // The evicted base's detail rows are deleted here as well, inside the same
                    // transaction.
                    db.delete("bookmarkdetail", "bookmarkbaseid = " +useOldID, null);
                }
                totalcursor.close();
                
                db.setTransactionSuccessful();
            }finally{
                db.endTransaction();
            }
        }
    }
    
    /**
     * Removes only the detail for this base and type; the bookmarkbase row stays even when no
     * details remain.
     */
    public void deleteBookmark(long baseid, int type) {
        
        String[] useKey = {String.valueOf(baseid), String.valueOf(type)};
        if(db != null && db.isOpen()){
            try{
                db.beginTransaction();
                db.delete("bookmarkdetail", "bookmarkbaseid = ? AND type = ? ", useKey);
                db.setTransactionSuccessful();
            }finally{
                db.endTransaction();
            }
        }
    }
    
    private static final ContentValues createContentValuesOfDetail(BookmarkDetail bean){
        ContentValues cv = new ContentValues();
        cv.put("bookmarkbaseid", bean.bookmarkbaseid);
        cv.put("type", bean.type);
        cv.put("viewermode", bean.viewerMode);
        cv.put("pageno", bean.pageNO);
        cv.put("frameno", bean.frameNO);
        cv.put("scrlflag", bean.scrlFlag);
        cv.put("offsetx", bean.offsetx);
        cv.put("offsety", bean.offsety);
        cv.put("komano", bean.komaNO);
        cv.put("stepno", bean.stepNO);
        // Null byte fields are left out of the values. An update then keeps the old column
        // contents, while an insert leaves the column NULL.
        if(bean.conditionflag != null){
            cv.put("conditionflag", Base64.encode(bean.conditionflag));
        }
        if(bean.bunkoHistory != null){
            cv.put("bunkohistory", Base64.encode(bean.bunkoHistory));
        }
        cv.put("mastersegment", bean.masterSegment);
        return cv;
        
    }
    
    public void close(){
        // When db never opened, the method returns without calling endUpdate, so the shared flag
        // is left as it was.
        if (db == null) {
            return;
        }
        db.close();
        endUpdate();
    }
    
    /** 更新中かどうかのフラグ */
    private static boolean isUpdate = false;

    public static void startUpdate() {
    	setUpdate(true);
    }

    public static void endUpdate() {
    	setUpdate(false);
    }

    synchronized private static void setUpdate(boolean val) {
    	isUpdate = val;
    }
    
    /**
     * True between startUpdate and endUpdate; both are public, and the constructor and close call
     * them.
     */
    public static boolean isUpdate() {
        return isUpdate;
    }

    /**
     * updateBookmark の更新モード
     */
    public enum UpdateMode {
    	TRUE,
        FALSE,
        LAST_UPDATE
    }

}
