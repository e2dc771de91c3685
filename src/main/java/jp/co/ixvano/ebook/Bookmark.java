/*
 * Maps bookmark rows between database columns and objects. putId writes a Bookmark's common
 * columns plus only the position columns that belong to its contents format. listFromCursor reads
 * rows back into Bookmark2 objects using the same format split, and fromRecord with create turns a
 * Bookmark2 back into a Bookmark for writing. Dates are kept as yyyy/MM/dd HH:mm:ss text, and the
 * four private predicates choose the format group from the absolute value of contents_format.
 */
package jp.co.ixvano.ebook;

import android.content.ContentValues;
import android.database.Cursor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.co.ixvano.ebook.log.Logger;

/**
 * ブックマークテーブルのレコード.
 * 
 *
 */
public class Bookmark extends TaskRecord {

    private static final String TAG = Bookmark.class.getSimpleName();

    String contentsId;
    long bookmarkType;
    long bookmarkPage;
    long bookmarkAllPages;
    /**
     * Held as a Date here and stored as formatted text in bookmark_date.
     */
    Date bookmarkDate;
    String userNo;
    long contentsFormat;
    /**
     * pageState and fontScale are written and read only for page-group formats (10, 11, 20, 21).
     */
    int pageState;
    float fontScale;
    /**
     * charIdx is shared by the page group and the XMDF group (30).
     */
    long charIdx;
    long xmdfOffset;
    /**
     * pageNo and stepNo belong to the step group (40); hybPageNo and hybKomaNo belong to the
     * hybrid group (41).
     */
    long pageNo;
    long stepNo;
    long hybPageNo;
    long hybKomaNo;

    /**
     * Calls super.putId first, then adds the shared columns. Position columns for other formats
     * are left out of values entirely: for example, format 40 writes page_no and step_no but no
     * char_idx.
     */
    @Override
    public void putId(final ContentValues values) {
        super.putId(values);
        
        values.put("user_no", userNo);
        values.put("contents_id", contentsId);
        values.put("contents_format", contentsFormat);
        values.put("bookmark_type", bookmarkType);
        values.put("bookmark_page", bookmarkPage);
        values.put("bookmark_allpages", bookmarkAllPages);
        
        // The pattern must stay identical to the one listFromCursor parses with, or stored dates
        // will not read back.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // A null date is stored as a null column value rather than being formatted.
        values.put("bookmark_date", bookmarkDate != null ? sdf.format(bookmarkDate) : null);
        
        // Only the first matching group writes its columns. A format in none of the groups, such
        // as 0 or 50, gets no position columns.
        if (isPageType(this.contentsFormat)) {
            values.put("char_idx", this.charIdx);
            values.put("page_state", this.pageState);
            values.put("font_scale", this.fontScale);
        } else if (isStepType(this.contentsFormat)) {
            values.put("page_no", this.pageNo);
            values.put("step_no", this.stepNo);
        } else if (isHybridType(this.contentsFormat)) {
            values.put("hyb_page_no", this.hybPageNo);
            values.put("hyb_koma_no", this.hybKomaNo);
        } else if (isXmdfType(this.contentsFormat)) {
            values.put("char_idx", this.charIdx);
            values.put("xmdf_offset", this.xmdfOffset);
        }
    }

    /**
     * カーソルからブックマークのリストを生成する.
     */
    public static ArrayList listFromCursor(final Cursor cursor) {
        // A null or empty cursor yields a new empty list, never null.
        if (cursor == null || cursor.getCount() == 0) {
            return new ArrayList();
        }
        
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        ArrayList list = new ArrayList();
        // Column indices are looked up once before the loop; getColumnIndex gives -1 for a column
        // the cursor lacks.
        int idxId = cursor.getColumnIndex("_id");
        int idxUserNo = cursor.getColumnIndex("user_no");
        int idxContentsId = cursor.getColumnIndex("contents_id");
        int idxContentsFormat = cursor.getColumnIndex("contents_format");
        int idxBookmarkType = cursor.getColumnIndex("bookmark_type");
        int idxBookmarkPage = cursor.getColumnIndex("bookmark_page");
        int idxBookmarkAllPages = cursor.getColumnIndex("bookmark_allpages");
        int idxBookmarkDate = cursor.getColumnIndex("bookmark_date");
        int idxCharIdx = cursor.getColumnIndex("char_idx");
        int idxXmdfOffset = cursor.getColumnIndex("xmdf_offset");
        
        int idxPageNo = cursor.getColumnIndex("page_no");
        int idxStepNo = cursor.getColumnIndex("step_no");
        int idxHybPageNo = cursor.getColumnIndex("hyb_page_no");
        int idxHybKomaNo = cursor.getColumnIndex("hyb_koma_no");
        
        int idxPageState = cursor.getColumnIndex("page_state");
        int idxFontScale = cursor.getColumnIndex("font_scale");
        
        // Each row from the cursor's current position onward becomes one Bookmark2, in cursor
        // order.
        while (cursor.moveToNext()) {
            // Rows are built as Bookmark2 objects, whose field names differ (contentId, charIndex,
            // bsKomaPageNo and so on). fromRecord converts them back.
            Bookmark2 record = new Bookmark2();
            record.id = cursor.getLong(idxId);
            record.userNo = cursor.getString(idxUserNo);
            record.contentId = cursor.getString(idxContentsId);
            record.contentFormat = cursor.getLong(idxContentsFormat);
            record.bookmarkType = cursor.getLong(idxBookmarkType);
            record.bookmarkPage = cursor.getLong(idxBookmarkPage);
            record.bookmarkAllPages = cursor.getLong(idxBookmarkAllPages);
            
            String bookmarkDate = cursor.getString(idxBookmarkDate);
            // An unparseable date is logged and becomes null, so one bad row does not stop the
            // list.
            try {
                record.bookmarkedDate = bookmarkDate != null ? sdf.parse(bookmarkDate) : null;
            } catch (ParseException e) {
                Logger.logException(e);
                record.bookmarkedDate = null;
            }
            
            // This is the same format split as putId, so only the columns that format writes are
            // read, and the other fields keep Bookmark2's defaults.
            if (isPageType(record.contentFormat)) {
                record.charIndex = cursor.getLong(idxCharIdx);
                record.pageState = cursor.getInt(idxPageState);
                record.fontScale = cursor.getFloat(idxFontScale);
            } else if (isStepType(record.contentFormat)) {
                record.bsKomaPageNo = cursor.getLong(idxPageNo);
                record.bsKomaStepNo = cursor.getLong(idxStepNo);
            } else if (isHybridType(record.contentFormat)) {
                record.bsHybPageNo = cursor.getLong(idxHybPageNo);
                record.bsHybKomaNo = cursor.getLong(idxHybKomaNo);
            } else if (isXmdfType(record.contentFormat)) {
                record.charIndex = cursor.getLong(idxCharIdx);
                record.xmdfOffset = cursor.getLong(idxXmdfOffset);
            }
            
            list.add(record);
        }
        
        return list;
    }

    /**
     * 表で使われているデータから Bookmark を生成する.
     */
    public static Bookmark fromRecord(final Bookmark2 record) {
        // The argument order must match create's parameters. bsKomaPageNo and bsKomaStepNo become
        // pageNo and stepNo, and bsHybPageNo and bsHybKomaNo become hybPageNo and hybKomaNo.
        return Bookmark.create(
                record.userNo, record.contentId, record.contentFormat, record.bookmarkType, record.bookmarkPage,
                record.bookmarkAllPages, record.bookmarkedDate, record.charIndex, record.pageState, record.fontScale,
                record.xmdfOffset, record.bsKomaPageNo, record.bsKomaStepNo, record.bsHybPageNo, record.bsHybKomaNo);
    }
    
    /**
     * Bookmark を生成する.
     */
    public static Bookmark create(final String userNo, final String contentsId,
            final long contentsFormat, final long bookmarkType,
            final long bookmarkPage, final long bookmarkAllPages,
            final Date bookmarkDate, final long charIdx,
            final int pageState, final float fontScale,
            final long xmdfOffset,
            final long pageNo, final long stepNo,
            final long hybPageNo, final long hybKomaNo) {
        // Copies each argument into the matching field unchanged; no value is checked.
        Bookmark b = new Bookmark();
        b.contentsId = contentsId;
        b.contentsFormat = contentsFormat;
        b.bookmarkType = bookmarkType;
        b.bookmarkPage = bookmarkPage;
        b.bookmarkAllPages = bookmarkAllPages;
        b.bookmarkDate = bookmarkDate;
        b.userNo = userNo;
        b.charIdx = charIdx;
        b.pageState = pageState;
        b.fontScale = fontScale;
        b.xmdfOffset = xmdfOffset;
        b.pageNo = pageNo;
        b.stepNo = stepNo;
        b.hybPageNo = hybPageNo;
        b.hybKomaNo = hybKomaNo;
        
        return b;
    }
    
    /**
     * Uses the absolute value, so a negative format such as -21 matches the same as 21.
     */
    private static final boolean isPageType(final long contentsFormat) {
        final long format = Math.abs(contentsFormat);
        return (format == 10L)
                || (format == 11L)
                || (format == 20L)
                || (format == 21L);
    }
    
    /**
     * Only 40 or -40 counts as the step group.
     */
    private static final boolean isStepType(final long contentsFormat) {
        final long format = Math.abs(contentsFormat);
        return (format == 40L);
    }
    
    /**
     * Only 41 or -41 counts as the hybrid group.
     */
    private static final boolean isHybridType(final long contentsFormat) {
        final long format = Math.abs(contentsFormat);
        return (format == 41L);
    }
    
    /**
     * Only 30 or -30 matches. This group shares char_idx with the page group but stores
     * xmdf_offset instead of page_state and font_scale.
     */
    private static final boolean isXmdfType(final long contentsFormat) {
        final long format = Math.abs(contentsFormat);
        return (format == 30L);
    }
}
