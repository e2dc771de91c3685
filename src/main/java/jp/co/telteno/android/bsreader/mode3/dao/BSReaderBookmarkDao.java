/*
 * Stores three kinds of bookmarks as rows of one table, told apart by a division value and keyed
 * by contents ID. Every read goes through find, which returns rows of a division in ID order;
 * findOne takes the first and stands in an empty bookmark when none exist. Auto and not-read
 * bookmarks are written by replace, which updates the existing row or inserts one, keeping a
 * single row a book. Manual slots are inserted as initial rows and later overwritten by ID. Each
 * write stamps the current time.
 */
package jp.co.telteno.android.bsreader.mode3.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.telteno.android.bsreader.mode3.data.BSReaderBookmark;

/**
 * BSReaderブックマークDAOクラス
 * Auto (one a book), manual (slots, page -1 = empty) and not-read (one a book) bookmarks in
 * DBHelper's table, keyed by contents ID.
 */
public class BSReaderBookmarkDao {

    /** 登録日時の書式 */
    private static final String DATETIME_FORMAT = "yyyy/MM/dd HH:mm";

    /** DBヘルパ */
    private final DBHelper helper;

    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public BSReaderBookmarkDao(Context context) {
        // The helper comes from DBHelper.getInstance, so every DAO built from a context shares it
        // and its database connections.
        helper = DBHelper.getInstance(context);
    }

    /**
     * 手動ブックマーク一覧取得（登録順）
     * @param contentsId コンテンツID
     * @return ブックマーク一覧
     */
    public ArrayList<BSReaderBookmark> getManualBookmarkList(String contentsId) {
        // Ordering by the ID column gives registration order, so slot positions stay stable across
        // calls.
        return find(BSReaderBookmark.MANUAL_BOOKMARK_DIV, contentsId);
    }

    /**
     * 手動ブックマーク初期レコード登録
     * @param contentsId コンテンツID
     * @param pageNo ページ番号（-1:未使用）
     * @param frameNo コマ番号
     */
    public void registerManualBookmarkInitial(String contentsId, int pageNo, int frameNo) {
        // Inserts without checking for existing rows, so calling it twice for the same slot makes
        // two manual rows.
        insert(BSReaderBookmark.MANUAL_BOOKMARK_DIV, contentsId, pageNo, frameNo);
    }

    /**
     * 手動ブックマーク登録（指定レコードを上書き）
     * @param contentsId コンテンツID
     * @param pageNo ページ番号（-1で空きに戻す）
     * @param frameNo コマ番号
     * @param bookmark 上書きするブックマーク
     */
    public void registerManualBookmark(String contentsId, Integer pageNo, Integer frameNo,
            BSReaderBookmark bookmark) {
        // pageNo and frameNo are unboxed here, so a null for either throws NullPointerException
        // before any write.
        ContentValues values = values(BSReaderBookmark.MANUAL_BOOKMARK_DIV, contentsId,
                pageNo.intValue(), frameNo.intValue());
        // Matches only the bookmark's ID, so the row is overwritten in place and keeps its slot
        // position; the division and contents ID are rewritten too.
        helper.getWritableDatabase().update(DBHelper.TABLE_NAME, values,
                DBHelper.BSREADER_BOOKMARK_ID + " = ?",
                new String[] {String.valueOf(bookmark.getBsReaderBookmarkId())});
    }

    /**
     * 自動ブックマーク取得
     * @param contentsId コンテンツID
     * @return ブックマーク（ない場合は各項目がnullのブックマーク）
     */
    public BSReaderBookmark getAutoBookmark(String contentsId) {
        return findOne(BSReaderBookmark.AUTO_BOOKMARK_DIV, contentsId);
    }

    /**
     * 自動ブックマーク登録（あれば更新）
     * @param contentsId コンテンツID
     * @param pageNo ページ番号
     * @param frameNo コマ番号（-1:ページ単位）
     */
    public void registerAutoBookamrk(String contentsId, int pageNo, int frameNo) {
        replace(BSReaderBookmark.AUTO_BOOKMARK_DIV, contentsId, pageNo, frameNo);
    }

    /**
     * ブックマーク削除
     * @param bsReaderBookmarkId BSReaderブックマークID
     */
    public void deleteBookamrk(Integer bsReaderBookmarkId) {
        // Deletes by ID alone, whatever the division, so it removes auto, manual or not-read rows
        // alike.
        helper.getWritableDatabase().delete(DBHelper.TABLE_NAME,
                DBHelper.BSREADER_BOOKMARK_ID + " = ?",
                new String[] {String.valueOf(bsReaderBookmarkId)});
    }

    /**
     * 途中まで読んだブックマーク登録（あれば更新）
     * @param contentsId コンテンツID
     * @param pageNo ページ番号
     */
    public void registerNotreadBookmark(String contentsId, int pageNo) {
        replace(BSReaderBookmark.NOTREAD_BOOKMARK_DIV, contentsId, pageNo,
                BSReaderBookmark.NONUSE_FRAME_NO);
    }

    /**
     * 途中まで読んだブックマーク取得
     * @param contentsId コンテンツID
     * @return ブックマーク（ない場合は各項目がnullのブックマーク）
     */
    public BSReaderBookmark getNotreadBookmark(String contentsId) {
        return findOne(BSReaderBookmark.NOTREAD_BOOKMARK_DIV, contentsId);
    }

    /**
     * When several rows share the division and contents ID, the lowest ID wins; an empty result
     * gives a new bookmark whose ID is null, which replace reads as absent.
     */
    private BSReaderBookmark findOne(int div, String contentsId) {
        List<BSReaderBookmark> list = find(div, contentsId);
        return list.isEmpty() ? new BSReaderBookmark() : list.get(0);
    }

    /**
     * Reads and then writes in separate calls, so one row a book holds only while every write for
     * these divisions goes through here.
     */
    private void replace(int div, String contentsId, int pageNo, int frameNo) {
        BSReaderBookmark bookmark = findOne(div, contentsId);
        if (bookmark.getBsReaderBookmarkId() == null) {
            insert(div, contentsId, pageNo, frameNo);
        } else {
            helper.getWritableDatabase().update(DBHelper.TABLE_NAME,
                    values(div, contentsId, pageNo, frameNo),
                    DBHelper.BSREADER_BOOKMARK_ID + " = ?",
                    new String[] {String.valueOf(bookmark.getBsReaderBookmarkId())});
        }
    }

    private void insert(int div, String contentsId, int pageNo, int frameNo) {
        helper.getWritableDatabase().insert(DBHelper.TABLE_NAME, null,
                values(div, contentsId, pageNo, frameNo));
    }

    /**
     * All four writers build their rows here, so every insert and update also refreshes the
     * registration time.
     */
    private ContentValues values(int div, String contentsId, int pageNo, int frameNo) {
        ContentValues values = new ContentValues();
        values.put(DBHelper.BOOKMARK_DIV, div);
        values.put(DBHelper.CONTENTS_ID, contentsId);
        values.put(DBHelper.PAGE_NO, pageNo);
        values.put(DBHelper.FRAME_NO, frameNo);
        // The JAPAN locale keeps the digits ASCII; minute precision means two saves in the same
        // minute get the same text.
        values.put(DBHelper.REGISTER_DATETIME,
                new SimpleDateFormat(DATETIME_FORMAT, Locale.JAPAN).format(new Date()));
        return values;
    }

    private ArrayList<BSReaderBookmark> find(int div, String contentsId) {
        ArrayList<BSReaderBookmark> list = new ArrayList<BSReaderBookmark>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // Passing null columns selects all of them, so the column index constants used below must
        // match the table's column order; the division and contents ID go in as bound arguments.
        Cursor c = db.query(DBHelper.TABLE_NAME, null,
                DBHelper.BOOKMARK_DIV + " = ? and " + DBHelper.CONTENTS_ID + " = ?",
                new String[] {String.valueOf(div), contentsId}, null, null,
                DBHelper.BSREADER_BOOKMARK_ID);
        try {
            while (c.moveToNext()) {
                BSReaderBookmark bookmark = new BSReaderBookmark();
                bookmark.setBsReaderBookmarkId(c.getInt(DBHelper.BSREADER_BOOKMARK_ID_COLUMN_INDEX));
                bookmark.setBookmarkDiv(c.getInt(DBHelper.BOOKMARK_DIV_COLUMN_INDEX));
                bookmark.setContentsId(c.getString(DBHelper.CONTENTS_ID_COLUMN_INDEX));
                bookmark.setPageNo(c.getInt(DBHelper.PAGE_NO_COLUMN_INDEX));
                bookmark.setFrameNo(c.getInt(DBHelper.FRAME_NO_COLUMN_INDEX));
                bookmark.setRegisterDatetime(c.getString(DBHelper.REGISTER_DATETIME_COLUMN_INDEX));
                list.add(bookmark);
            }
        } finally {
            // Closing in finally frees the cursor even when a getter throws partway through the
            // rows.
            c.close();
        }
        return list;
    }
}
