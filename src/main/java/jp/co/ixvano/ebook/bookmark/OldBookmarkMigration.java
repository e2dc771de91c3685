/*
 * Rewrites legacy rows in the bookmark table into a per-format layout and adds rows for bookmarks
 * from a separate store. migrateAll sorts the content entries into four lists by their numeric
 * format code. It then runs the EPUB, XMDF and KOMA passes over the same oldBookmarks list, and
 * each pass picks only bookmarks whose content id appears in its own list. The hybrid pass runs
 * last; it reads from BookmarkStore and inserts new rows. Each pass keeps a local list of
 * bookmarks it has already written so it can skip repeats, builds literal SQL through
 * buildUpdateSql or buildInsertSql, and returns how many rows it wrote.
 */
package jp.co.ixvano.ebook.bookmark;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import jp.co.ixvano.ebook.Bookmark2;
import jp.co.ixvano.ebook.PreferenceStore;
import jp.co.ixvano.ebook.SessionCrypto;
import jp.co.ixvano.ebook.log.Logger;
import jp.co.ixvano.ebook.util.DebugLog;

public class OldBookmarkMigration {
    /**
     * contentList holds NamedValue entries whose label is a content id and whose count is a format
     * code. Entries with a code other than the four handled below are dropped. oldDbVersion
     * changes behaviour only in the hybrid pass.
     */
    public void migrateAll(Context context, SQLiteDatabase database, List contentList, ArrayList oldBookmarks, int oldDbVersion) {
        ArrayList xmdfBookmarks = new ArrayList();
        ArrayList komaBookmarks = new ArrayList();
        ArrayList epubBookmarks = new ArrayList();
        ArrayList bsBookmarks = new ArrayList();
        // Sort the contents by their format code
        Iterator iterator = contentList.iterator();
        while (iterator.hasNext()) {
            NamedValue namedValue = (NamedValue) iterator.next();
            // Codes 10, 30, 40 and 41 match the contentFormat value each pass writes. Each entry
            // is tested against one code at a time, so it lands in at most one bucket.
            if (namedValue.count == 30) {
                xmdfBookmarks.add(namedValue);
            } else if (namedValue.count == 40) {
                komaBookmarks.add(namedValue);
            } else if (namedValue.count == 10) {
                epubBookmarks.add(namedValue);
            } else if (namedValue.count == 41) {
                bsBookmarks.add(namedValue);
            }
        }
        // Each logged number counts the UPDATE or INSERT statements a pass ran. DELETEs of
        // duplicates are not included.
        DebugLog.info("MIG", "[OldBookmarkMigration#migration()] EPUB MIG : " + this.migrateEpubBookmarks(context, database, epubBookmarks, oldBookmarks, oldDbVersion));
        DebugLog.info("MIG", "[OldBookmarkMigration#migration()] XMDF MIG : " + this.migrateXmdfBookmarks(context, database, xmdfBookmarks, oldBookmarks, oldDbVersion));
        DebugLog.info("MIG", "[OldBookmarkMigration#migration()] KOMA MIG : " + this.migrateKomaBookmarks(context, database, komaBookmarks, oldBookmarks, oldDbVersion));
        // The hybrid pass takes no bookmark or content list. Its input comes entirely from
        // BookmarkStore, so it still inserts rows when contentList is empty.
        DebugLog.info("MIG", "[OldBookmarkMigration#migration()] BSHY MIG = " + this.migrateHybridBookmarks(context, database, oldDbVersion));
    }

    /**
     * Builds one INSERT whose column list follows the order of columns. Numeric fields go in bare.
     * user_no and contents_id pass through DatabaseUtils.sqlEscapeString, which wraps them in
     * single quotes and doubles any embedded quote. The date is formatted and wrapped in double
     * quotes. Example: columns {"contents_format", "bookmark_type"} with values 41 and 1 give
     * INSERT INTO bookmark (contents_format, bookmark_type) VALUES (41, 1).
     */
    private String buildInsertSql(String[] columns, Bookmark2 bookmarkInfo) {
        StringBuilder columnBuilder = new StringBuilder();
        StringBuilder valueBuilder = new StringBuilder();
        int i = 0;
        while (i < columns.length) {
            String column = columns[i];
            // A separator goes before every entry except the first, so each name stays paired with
            // its value by position.
            if (i != 0) {
                columnBuilder.append(", ");
                valueBuilder.append(", ");
            }
            if (column.equals("contents_format")) {
                columnBuilder.append("contents_format");
                valueBuilder.append(bookmarkInfo.contentFormat);
            } else if (column.equals("bookmark_type")) {
                columnBuilder.append("bookmark_type");
                valueBuilder.append(bookmarkInfo.bookmarkType);
            } else if (column.equals("bookmark_page")) {
                columnBuilder.append("bookmark_page");
                valueBuilder.append(bookmarkInfo.bookmarkPage);
            } else if (column.equals("bookmark_allpages")) {
                columnBuilder.append("bookmark_allpages");
                valueBuilder.append(bookmarkInfo.bookmarkAllPages);
            } else if (column.equals("bookmark_date")) {
                columnBuilder.append("bookmark_date");
                // The date is written with slashes, while the hybrid pass parses its source text
                // with dots, so the date is reformatted on the way through.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
                valueBuilder.append("\"" + dateFormat.format(bookmarkInfo.bookmarkedDate) + "\"");
            } else if (column.equals("char_idx")) {
                columnBuilder.append("char_idx");
                valueBuilder.append(bookmarkInfo.charIndex);
            } else if (column.equals("page_state")) {
                columnBuilder.append("page_state");
                valueBuilder.append(bookmarkInfo.pageState);
            } else if (column.equals("xmdf_offset")) {
                columnBuilder.append("xmdf_offset");
                valueBuilder.append(bookmarkInfo.xmdfOffset);
            } else if (column.equals("page_no")) {
                columnBuilder.append("page_no");
                valueBuilder.append(bookmarkInfo.bsKomaPageNo);
            } else if (column.equals("step_no")) {
                columnBuilder.append("step_no");
                valueBuilder.append(bookmarkInfo.bsKomaStepNo);
            } else if (column.equals("hyb_page_no")) {
                columnBuilder.append("hyb_page_no");
                valueBuilder.append(bookmarkInfo.bsHybPageNo);
            } else if (column.equals("hyb_koma_no")) {
                columnBuilder.append("hyb_koma_no");
                valueBuilder.append(bookmarkInfo.bsHybKomaNo);
            } else if (column.equals("user_no")) {
                columnBuilder.append("user_no");
                // Because of String.valueOf, a null userNo is stored as the quoted text 'null'
                // rather than SQL NULL.
                valueBuilder.append(DatabaseUtils.sqlEscapeString(String.valueOf(bookmarkInfo.userNo)));
            } else if (column.equals("contents_id")) {
                columnBuilder.append("contents_id");
                valueBuilder.append(DatabaseUtils.sqlEscapeString(String.valueOf(bookmarkInfo.contentId)));
            }
            i++;
        }
        return "INSERT INTO bookmark (" + columnBuilder + ") VALUES (" + valueBuilder + ")";
    }

    /**
     * Builds an UPDATE that rewrites the listed columns of the existing row whose _id equals
     * bookmarkInfo.id, so the migration changes rows in place instead of copying them. There is no
     * branch for contents_id here. Example: columns {"bookmark_type", "user_no"} with type 0, user
     * u1 and id 7 give UPDATE bookmark SET bookmark_type=0, user_no='u1' WHERE _id=7.
     */
    private String buildUpdateSql(String[] columns, Bookmark2 bookmarkInfo) {
        StringBuilder setBuilder = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            if (i != 0) {
                setBuilder.append(", ");
            }
            String column = columns[i];
            if (column.equals("user_no")) {
                setBuilder.append("user_no=" + DatabaseUtils.sqlEscapeString(String.valueOf(bookmarkInfo.userNo)));
            } else if (column.equals("contents_format")) {
                setBuilder.append("contents_format=" + bookmarkInfo.contentFormat);
            } else if (column.equals("bookmark_type")) {
                setBuilder.append("bookmark_type=" + bookmarkInfo.bookmarkType);
            } else if (column.equals("bookmark_page")) {
                setBuilder.append("bookmark_page=" + bookmarkInfo.bookmarkPage);
            } else if (column.equals("bookmark_allpages")) {
                setBuilder.append("bookmark_allpages=" + bookmarkInfo.bookmarkAllPages);
            } else if (column.equals("bookmark_date")) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
                setBuilder.append("bookmark_date=\"" + dateFormat.format(bookmarkInfo.bookmarkedDate) + "\"");
            } else if (column.equals("char_idx")) {
                setBuilder.append("char_idx=" + bookmarkInfo.charIndex);
            } else if (column.equals("page_state")) {
                setBuilder.append("page_state=" + bookmarkInfo.pageState);
            } else if (column.equals("xmdf_offset")) {
                setBuilder.append("xmdf_offset=" + bookmarkInfo.xmdfOffset);
            } else if (column.equals("page_no")) {
                setBuilder.append("page_no=" + bookmarkInfo.bsKomaPageNo);
            } else if (column.equals("step_no")) {
                setBuilder.append("step_no=" + bookmarkInfo.bsKomaStepNo);
            } else if (column.equals("hyb_page_no")) {
                setBuilder.append("hyb_page_no=" + bookmarkInfo.bsHybPageNo);
            } else if (column.equals("hyb_koma_no")) {
                setBuilder.append("hyb_koma_no=" + bookmarkInfo.bsHybKomaNo);
            }
        }
        return "UPDATE bookmark SET " + setBuilder.toString() + " WHERE _id=" + bookmarkInfo.id;
    }

    /**
     * Handles EPUB bookmarks by building a fresh Bookmark2 for each match, so the objects in
     * oldBookmarks stay unchanged for the later passes. The first bookmark for each content id,
     * user and page is updated in place with format 10. Any later bookmark with the same key has
     * its row deleted. Only the updates are counted in the return value.
     */
    private int migrateEpubBookmarks(Context context, SQLiteDatabase database, ArrayList contentList, ArrayList oldBookmarks, int oldDbVersion) {
        int count = 0;
        ArrayList seenKeys = new ArrayList();
        Iterator iterator = oldBookmarks.iterator();
        while (iterator.hasNext()) {
            Bookmark2 bookmark = (Bookmark2) iterator.next();
            String userNo = bookmark.userNo;
            // Bookmarks of other formats are skipped here and left for their own pass.
            if (this.containsContent(bookmark.contentId, contentList)) {
                Bookmark2 migrated = new Bookmark2();
                migrated.id = bookmark.id;
                migrated.contentId = bookmark.contentId;
                migrated.contentFormat = 10L;
                migrated.charIndex = -1L;
                migrated.bookmarkType = bookmark.bookmarkType;
                migrated.bookmarkPage = bookmark.bookmarkPage;
                migrated.bookmarkAllPages = bookmark.bookmarkAllPages;
                // A blank user is replaced by the stored UserID preference after strict
                // decryption. If decryption throws IllegalArgumentException, the raw preference
                // value is used instead. Other exceptions are not caught and propagate out of
                // migrateAll.
                if (userNo == null || userNo.length() <= 0) {
                    try {
                        migrated.userNo = SessionCrypto.decryptTokenStrict(context, PreferenceStore.getString("UserID", ""));
                        DebugLog.info("MIG", "[migEpub]bmo.userNo =" + migrated.userNo);
                    } catch (IllegalArgumentException e) {
                        migrated.userNo = PreferenceStore.getString("UserID", "");
                        DebugLog.info("MIG", "[migEpub]bmo.userNo =" + migrated.userNo);
                        Logger.logException(e);
                    }
                } else {
                    migrated.userNo = userNo;
                }
                String[] columns = new String[]{"contents_format", "char_idx", "bookmark_type", "user_no", "bookmark_page", "bookmark_allpages"};
                // The duplicate check runs after the user is resolved. So two blank-user bookmarks
                // on the same page of the same content collapse to one row once both take the
                // stored user ID.
                if (!this.isDuplicateEpub(seenKeys, migrated)) {
                    seenKeys.add(migrated);
                    String sql = this.buildUpdateSql(columns, migrated);
                    DebugLog.info("MIG", "[migEPub()] sql=" + sql);
                    // The cursor runs its statement lazily, so moveToFirst is what actually
                    // executes the UPDATE before the cursor is closed.
                    Cursor cursor = database.rawQuery(sql, null);
                    cursor.moveToFirst();
                    cursor.close();
                    count++;
                    continue;
                }
                // Deletes by the original row id, so the duplicate row is dropped rather than
                // merged.
                String sql = "DELETE FROM bookmark WHERE _id=" + bookmark.id;
                DebugLog.info("MIG", "[migEPub()] sql=" + sql);
                Cursor cursor = database.rawQuery(sql, null);
                cursor.moveToFirst();
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Scans the seen list one entry at a time. Two EPUB bookmarks count as the same when content
     * id, user and bookmarkPage all match.
     */
    private boolean isDuplicateEpub(ArrayList seenKeys, Bookmark2 bookmark) {
        Iterator iterator = seenKeys.iterator();
        while (iterator.hasNext()) {
            Bookmark2 seen = (Bookmark2) iterator.next();
            if (seen.contentId.equals(bookmark.contentId) && seen.userNo.equals(bookmark.userNo) && seen.bookmarkPage == bookmark.bookmarkPage) return true;
        }
        return false;
    }

    /**
     * Handles XMDF bookmarks by editing the objects in oldBookmarks in place. A non-zero
     * bookmarkType is used as a kind to look up the matching viewer record for the content's .zbf
     * path, and the lookup result decides whether the type is replaced. A zero type gets only its
     * type and user rewritten. When a duplicate is detected, it is skipped rather than deleted and
     * is not counted.
     */
    private int migrateXmdfBookmarks(Context context, SQLiteDatabase database, ArrayList contentList, ArrayList oldBookmarks, int oldDbVersion) {
        int count = 0;
        // The lookup key is the cache directory, a separator, the content id and ".zbf". For
        // content id abc, the key ends in abc.zbf.
        String cachePath = context.getCacheDir() + File.separator;
        DatabaseManager databaseManager = DatabaseManager.getInstance(context);
        ArrayList seenKeys = new ArrayList();
        for (Bookmark2 bookmark : (ArrayList<Bookmark2>) oldBookmarks) {
            if (!this.containsContent(bookmark.contentId, contentList)) continue;
            DebugLog.info("MIG", "[MIG SHARP]contentId=" + bookmark.contentId + ", userNo=" + bookmark.userNo + ", bookmarkType=" + bookmark.bookmarkType);
            if (bookmark.bookmarkType != 0L) {
                ReadingState bookmarkRecord;
                // With a blank user, the lookup ignores users and takes the oldest row of that
                // kind. Otherwise it is limited to the bookmark's own user. This test reads userNo
                // before it is resolved below.
                if (bookmark.userNo == null || bookmark.userNo.length() == 0) {
                    bookmarkRecord = databaseManager.getDao().findZbfBookmark(cachePath + bookmark.contentId + ".zbf", (int)bookmark.bookmarkType);
                } else {
                    bookmarkRecord = databaseManager.getDao().findBookmark(cachePath + bookmark.contentId + ".zbf", bookmark.userNo, (int)bookmark.bookmarkType);
                }
                if (bookmarkRecord != null) {
                    // When findBookmark supplied the record, pageIndex holds the viewer row's
                    // sioriKind. findZbfBookmark does not set pageIndex.
                    bookmark.bookmarkType = bookmarkRecord.getPageIndex();
                    DebugLog.info("MIG", "[xmdf]bookmarkType =" + bookmarkRecord.getPageIndex());
                    bookmark.contentFormat = 30L;
                    if (bookmark.userNo == null || bookmark.userNo.length() == 0) {
                        try {
                            bookmark.userNo = SessionCrypto.decryptTokenStrict(context, PreferenceStore.getString("UserID", ""));
                            DebugLog.info("MIG", "[xmdf]userID =" + bookmark.userNo);
                        } catch (IllegalArgumentException e) {
                            bookmark.userNo = PreferenceStore.getString("UserID", "");
                            DebugLog.info("MIG", "[xmdf]>>> userID =" + bookmark.userNo);
                            Logger.logException(e);
                        }
                    }
                    // Both offsets are zeroed before the duplicate test, so here isDuplicateXmdf
                    // in effect compares only content id, user and page.
                    bookmark.charIndex = 0L;
                    bookmark.xmdfOffset = 0L;
                    // The SQL is built before the duplicate test. bookmark_page is not in the
                    // column list, so the row keeps its page.
                    String sql = this.buildUpdateSql(new String[]{"char_idx", "xmdf_offset", "bookmark_type", "contents_format", "user_no"}, bookmark);
                    if (!this.isDuplicateXmdf(seenKeys, bookmark)) {
                        seenKeys.add(bookmark);
                        DebugLog.info("MIG", "[MIG SHARP] sql=" + sql);
                        Cursor cursor = database.rawQuery(sql, null);
                        cursor.moveToFirst();
                        cursor.close();
                        ++count;
                    }
                    continue;
                }
                // With no viewer record, the row is still rewritten as XMDF with its old type
                // kept. It is added to the seen list without a duplicate test, so it is always
                // counted.
                DebugLog.info("MIG", "[XMDF BM is null]");
                if (bookmark.userNo == null || bookmark.userNo.length() == 0) {
                    try {
                        bookmark.userNo = SessionCrypto.decryptTokenStrict(context, PreferenceStore.getString("UserID", ""));
                        DebugLog.info("MIG", "[xmdf]userID =" + bookmark.userNo);
                    } catch (IllegalArgumentException e) {
                        bookmark.userNo = PreferenceStore.getString("UserID", "");
                        DebugLog.info("MIG", "[xmdf]>>> userID =" + bookmark.userNo);
                        Logger.logException(e);
                    }
                }
                bookmark.bookmarkType = bookmark.bookmarkType;
                bookmark.contentFormat = 30L;
                bookmark.bookmarkPage = bookmark.bookmarkPage;
                bookmark.charIndex = 0L;
                bookmark.xmdfOffset = 0L;
                String sql = this.buildUpdateSql(new String[]{"char_idx", "xmdf_offset", "bookmark_type", "contents_format", "user_no"}, bookmark);
                DebugLog.info("MIG", "[MIG SHARP] sql=" + sql);
                seenKeys.add(bookmark);
                Cursor cursor = database.rawQuery(sql, null);
                cursor.moveToFirst();
                cursor.close();
                ++count;
                continue;
            }
            // In the type 0 branch only bookmark_type and user_no are written, so this row's
            // contents_format and offsets stay as they were.
            bookmark.bookmarkType = 0L;
            if (bookmark.userNo == null || bookmark.userNo.length() == 0) {
                try {
                    bookmark.userNo = SessionCrypto.decryptTokenStrict(context, PreferenceStore.getString("UserID", ""));
                    DebugLog.info("MIG", "[xmdf]userID =" + bookmark.userNo);
                } catch (IllegalArgumentException e) {
                    bookmark.userNo = PreferenceStore.getString("UserID", "");
                    DebugLog.info("MIG", "[xmdf]>>> userID =" + bookmark.userNo);
                    Logger.logException(e);
                }
            }
            bookmark.bookmarkPage = bookmark.bookmarkPage;
            String[] recentColumns = new String[]{"bookmark_type", "user_no"};
            // This is checked against every bookmark already seen in this pass, including those
            // written by the branches above. A match leaves the row untouched and uncounted.
            if (this.isDuplicateXmdfByPage(seenKeys, bookmark)) continue;
            String sql = this.buildUpdateSql(recentColumns, bookmark);
            seenKeys.add(bookmark);
            DebugLog.info("MIG", "[MIG SHARP] sql=" + sql);
            Cursor cursor = database.rawQuery(sql, null);
            cursor.moveToFirst();
            cursor.close();
            ++count;
        }
        return count;
    }

    /**
     * Two bookmarks match only when content id, user, charIndex, xmdfOffset and bookmarkPage are
     * all equal.
     */
    private boolean isDuplicateXmdf(ArrayList seenKeys, Bookmark2 bookmark) {
        Iterator iterator = seenKeys.iterator();
        while (iterator.hasNext()) {
            Bookmark2 seen = (Bookmark2) iterator.next();
            if (seen.contentId.equals(bookmark.contentId) && seen.userNo.equals(bookmark.userNo) && seen.charIndex == bookmark.charIndex && seen.xmdfOffset == bookmark.xmdfOffset && seen.bookmarkPage == bookmark.bookmarkPage) return true;
        }
        return false;
    }

    /**
     * Works like isDuplicateXmdf but ignores the offsets, matching on content id, user and
     * bookmarkPage only.
     */
    private boolean isDuplicateXmdfByPage(ArrayList seenKeys, Bookmark2 bookmark) {
        Iterator iterator = seenKeys.iterator();
        while (iterator.hasNext()) {
            Bookmark2 seen = (Bookmark2) iterator.next();
            if (seen.contentId.equals(bookmark.contentId) && seen.userNo.equals(bookmark.userNo) && seen.bookmarkPage == bookmark.bookmarkPage) return true;
        }
        return false;
    }

    /**
     * Handles KOMA bookmarks in place. Type 3 becomes 2 and every other type becomes 0, the page
     * is shifted down by one into page_no, and the user is resolved. The first bookmark for each
     * content id, user, page_no and step_no is updated, and later ones are deleted. Only the
     * updates are counted.
     */
    private int migrateKomaBookmarks(Context context, SQLiteDatabase database, ArrayList contentList, ArrayList oldBookmarks, int oldDbVersion) {
        int count = 0;
        ArrayList seenKeys = new ArrayList();
        Iterator iterator = oldBookmarks.iterator();
        while (iterator.hasNext()) {
            Bookmark2 bookmark = (Bookmark2) iterator.next();
            String userNo = bookmark.userNo;
            if (this.containsContent(bookmark.contentId, contentList)) {
                bookmark.contentFormat = 40L;
                if (bookmark.bookmarkType == 3L) {
                    bookmark.bookmarkType = 2L;
                } else {
                    bookmark.bookmarkType = 0L;
                }
                // Example: bookmarkPage 5 is stored as page_no 4, and bookmarkPage 0 gives -1.
                bookmark.bsKomaPageNo = bookmark.bookmarkPage - 1L;
                if (userNo == null || userNo.length() <= 0) {
                    try {
                        bookmark.userNo = SessionCrypto.decryptTokenStrict(context, PreferenceStore.getString("UserID", ""));
                        DebugLog.info("MIG", "[migBsKoma]userID =" + bookmark.userNo);
                    } catch (IllegalArgumentException e) {
                        bookmark.userNo = PreferenceStore.getString("UserID", "");
                        DebugLog.info("MIG", "[migBsKoma]>>> userID =" + bookmark.userNo);
                        Logger.logException(e);
                    }
                } else {
                    bookmark.userNo = userNo;
                }
                String[] columns = new String[]{"page_no", "bookmark_type", "contents_format", "user_no"};
                if (!this.isDuplicateKomaPage(seenKeys, bookmark)) {
                    seenKeys.add(bookmark);
                    String sql = this.buildUpdateSql(columns, bookmark);
                    DebugLog.info("MIG", "[migBSKoma()] sql=" + sql);
                    Cursor cursor = database.rawQuery(sql, null);
                    cursor.moveToFirst();
                    cursor.close();
                    count++;
                    continue;
                }
                String sql = "DELETE FROM bookmark WHERE _id=" + bookmark.id;
                DebugLog.info("MIG", "[migBSKoma()] sql=" + sql);
                Cursor cursor = database.rawQuery(sql, null);
                cursor.moveToFirst();
                cursor.close();
            }
        }
        return count;
    }

    private boolean isDuplicateKomaPage(ArrayList seenKeys, Bookmark2 bookmark) {
        Iterator iterator = seenKeys.iterator();
        while (iterator.hasNext()) {
            Bookmark2 seen = (Bookmark2) iterator.next();
            // This pass never sets bsKomaStepNo, so the test compares whatever value the loaded
            // bookmarks already carry.
            if (seen.contentId.equals(bookmark.contentId) && seen.userNo.equals(bookmark.userNo) && seen.bsKomaPageNo == bookmark.bsKomaPageNo && seen.bsKomaStepNo == bookmark.bsKomaStepNo) return true;
        }
        return false;
    }

    /**
     * Builds a new row for each bookmark from BookmarkStore and INSERTs it with format 41. There
     * is no duplicate test, so every bookmark that passes the version filter adds a row.
     */
    private int migrateHybridBookmarks(Context context, SQLiteDatabase database, int oldDbVersion) {
        Iterator iterator = new BookmarkStore(context).loadBookmarks().iterator();
        int count = 0;
        while (iterator.hasNext()) {
            Bookmark bm = (Bookmark) iterator.next();
            // Databases older than version 5 skip bookmarks of division 0 and 2
            if (oldDbVersion < 5 && (bm.getBookmarkDiv().intValue() == 0 || bm.getBookmarkDiv().intValue() == 2)) continue;
            // Example: with oldDbVersion 4 a division-0 bookmark is skipped, and with 5 it is
            // inserted as type 1.
            Bookmark2 bookmark = new Bookmark2();
            // The store contents id is used when it is non-blank; otherwise the plain contents id
            // is used.
            if (bm.getStoreContentsId() == null || bm.getStoreContentsId().length() == 0) {
                bookmark.contentId = bm.getContentsId();
            } else {
                bookmark.contentId = bm.getStoreContentsId();
            }
            bookmark.bsHybPageNo = bm.getPageNo().intValue();
            bookmark.bsHybKomaNo = bm.getFrameNo().intValue();
            bookmark.contentFormat = 41L;
            // Division maps to type as follows: 0 becomes 1, 2 becomes 2, and anything else
            // becomes 0.
            if (bm.getBookmarkDiv().intValue() == 0) {
                bookmark.bookmarkType = 1L;
            } else if (bm.getBookmarkDiv().intValue() == 2) {
                bookmark.bookmarkType = 2L;
            } else {
                bookmark.bookmarkType = 0L;
            }
            if (bm.getUserNo() == null || bm.getUserNo().length() <= 0) {
                try {
                    bookmark.userNo = SessionCrypto.decryptTokenStrict(context, PreferenceStore.getString("UserID", ""));
                    DebugLog.info("MIG", "[migBsHyb]userID =" + bookmark.userNo);
                } catch (IllegalArgumentException e) {
                    bookmark.userNo = PreferenceStore.getString("UserID", "");
                    DebugLog.info("MIG", "[migBsHyb]>>> userID =" + bookmark.userNo);
                    Logger.logException(e);
                }
            } else {
                bookmark.userNo = bm.getUserNo();
            }
            try {
                // The source text uses dots. On ParseException the error is logged, bookmarkedDate
                // keeps whatever the new Bookmark2 started with, and the insert still runs.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.JAPAN);
                bookmark.bookmarkedDate = dateFormat.parse(bm.getRegisterDatetime());
            } catch (ParseException e) {
                Logger.logException(e);
            }
            // contents_id is included because this is a fresh row with no existing _id to update.
            String sql = this.buildInsertSql(new String[]{"contents_format", "bookmark_type", "contents_id", "user_no", "hyb_page_no", "hyb_koma_no", "bookmark_date"}, bookmark);
            Cursor cursor = database.rawQuery(sql, null);
            cursor.moveToFirst();
            cursor.close();
            ++count;
        }
        return count;
    }

    /**
     * Searches the list one entry at a time, so each pass costs bookmarks times contents
     * comparisons.
     */
    private boolean containsContent(String contentId, ArrayList contentList) {
        Iterator iterator = contentList.iterator();
        while (iterator.hasNext()) {
            NamedValue content = (NamedValue)iterator.next();
            if (content.label.equals(contentId)) return true;
        }
        return false;
    }
}
