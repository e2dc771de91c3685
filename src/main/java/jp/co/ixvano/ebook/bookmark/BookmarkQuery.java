/*
 * Runs read-only SQL against the T_BookMark table and returns the open Cursor, which the caller
 * must close. Both lookups match the given content id against the _id column and bind every
 * argument as text. Rows come back sorted by timestamp ascending, so the first row is the oldest.
 */
package jp.co.ixvano.ebook.bookmark;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class BookmarkQuery extends DatabaseAccess {
    public BookmarkQuery(SQLiteDatabase database) {
        super(database, "T_BookMark");
    }

    public Cursor queryBySioriKindAndUser(String contents_id, String userNo, int sioriKind) {
        String[] args = new String[3];
        args[0] = contents_id;
        args[1] = userNo;
        args[2] = String.valueOf(sioriKind);
        String sql = " SELECT _id, sioriKind, flowID, charID, wordID, blockNo, offset, secDirStartPos, secClippingOffset, userNo, timestamp FROM T_BookMark WHERE  ( _id = ?  AND userNo = ?  AND sioriKind = ? )  ORDER BY timestamp";
        return this.database.rawQuery(sql, args);
    }

    public Cursor queryBySioriKind(String contents_id, Integer sioriKind) {
        String[] args = new String[2];
        args[0] = contents_id;
        // String.valueOf turns a null sioriKind into the text "null", and that text is what gets
        // bound.
        args[1] = String.valueOf(sioriKind);
        String sql = " SELECT _id, sioriKind, flowID, charID, wordID, blockNo, offset, secDirStartPos, secClippingOffset, userNo, timestamp FROM T_BookMark WHERE  ( _id = ?  AND sioriKind = ? )  ORDER BY timestamp";
        return this.database.rawQuery(sql, args);
    }
}
