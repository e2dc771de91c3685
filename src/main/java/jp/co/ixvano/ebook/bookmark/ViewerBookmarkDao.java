/*
 * Reads viewer bookmark rows through BookmarkQuery and turns the oldest matching row into a
 * ReadingState, or returns null when nothing matches. The row's columns are mapped onto
 * ReadingState fields as follows: flowID to startOffset, charID to endOffset, blockNo to endPage,
 * offset to totalSize, secDirStartPos to fontSize, secClippingOffset to colorIndex, and timestamp
 * to lastReadTime.
 */
package jp.co.ixvano.ebook.bookmark;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ViewerBookmarkDao {
    private BookmarkQuery bookmarkQuery = null;
    private String userNo = null;
    public static int BOOKMARK_KIND_0 = 0;
    public static int BOOKMARK_KIND_1 = 1;
    public static int BOOKMARK_KIND_2 = 2;
    public static int BOOKMARK_KIND_3 = 3;
    public static int BOOKMARK_KIND_4 = 4;
    public static int BOOKMARK_KIND_5 = 5;
    public static int BOOKMARK_KIND_6 = 6;
    public static String VIEWER_TABLE_NAME = "T_BookMarkForViewer";

    /**
     * Wraps the given database in a BookmarkQuery. userID is kept in userNo, while findBookmark
     * takes its user as an argument.
     */
    public ViewerBookmarkDao(SQLiteDatabase readableDatabase, String userID) {
        this.bookmarkQuery = new BookmarkQuery(readableDatabase);
        this.userNo = userID;
    }

    /**
     * Looks up rows by content id and kind for any user. Because rows are sorted by timestamp, the
     * oldest one is used. The cursor is closed whether or not a row was found.
     */
    public ReadingState findZbfBookmark(String contentsId, Integer bookmarkKind) {
        ReadingState bookmark = null;
        Cursor dao = this.bookmarkQuery.queryBySioriKind(contentsId, bookmarkKind);
        dao.moveToFirst();
        if (dao.getCount() != 0) {
            // Values are read with getInt, and flowID and charID are then widened to long.
            long flowId = (long)dao.getInt(dao.getColumnIndex("flowID"));
            long cheID = (long)dao.getInt(dao.getColumnIndex("charID"));
            int blockNo = dao.getInt(dao.getColumnIndex("blockNo"));
            int byteoffset = dao.getInt(dao.getColumnIndex("offset"));
            int fontsize = dao.getInt(dao.getColumnIndex("secDirStartPos"));
            int sepiaRate = dao.getInt(dao.getColumnIndex("secClippingOffset"));
            long lastReadTime = dao.getLong(dao.getColumnIndex("timestamp"));
            bookmark = new ReadingState();
            bookmark.setStartOffset(flowId);
            bookmark.setEndOffset(cheID);
            bookmark.setEndPage(blockNo);
            bookmark.setTotalSize(byteoffset);
            // The cast to short keeps only the low 16 bits, so a stored 70000 would become 4464.
            bookmark.setFontSize((short) fontsize);
            bookmark.setColorIndex((short) sepiaRate);
            bookmark.setLastReadTime(lastReadTime);
        }
        dao.close();
        return bookmark;
    }

    /**
     * Works like findZbfBookmark but also filters by user. It also copies sioriKind into pageIndex
     * and the userNo column into note. The XMDF migration reads pageIndex back as the new bookmark
     * type.
     */
    public ReadingState findBookmark(String contentsId,String userID, int bookmarkKind) {
        ReadingState bookmark = null;
        Cursor dao = this.bookmarkQuery.queryBySioriKindAndUser(contentsId, userID,bookmarkKind);
        dao.moveToFirst();
        if (dao.getCount() != 0) {
            long flowId = (long)dao.getInt(dao.getColumnIndex("flowID"));
            long cheID = (long)dao.getInt(dao.getColumnIndex("charID"));
            int blockNo = dao.getInt(dao.getColumnIndex("blockNo"));
            int byteoffset = dao.getInt(dao.getColumnIndex("offset"));
            int fontsize = dao.getInt(dao.getColumnIndex("secDirStartPos"));
            int sepiaRate = dao.getInt(dao.getColumnIndex("secClippingOffset"));
            int sioriType = dao.getInt(dao.getColumnIndex("sioriKind"));
            long lastReadTime = dao.getLong(dao.getColumnIndex("timestamp"));
            bookmark = new ReadingState();
            bookmark.setStartOffset(flowId);
            bookmark.setEndOffset(cheID);
            bookmark.setEndPage(blockNo);
            bookmark.setTotalSize(byteoffset);
            bookmark.setFontSize((short) fontsize);
            bookmark.setColorIndex((short) sepiaRate);
            // BookmarkQuery's select list includes userNo, so this index is found.
            if(dao.getColumnIndex("userNo") != -1)
                bookmark.setNote(dao.getString(dao.getColumnIndex("userNo")));
            bookmark.setPageIndex(sioriType);
            bookmark.setLastReadTime(lastReadTime);
            dao.moveToNext();
        }
        dao.close();
        return bookmark;
    }
}
