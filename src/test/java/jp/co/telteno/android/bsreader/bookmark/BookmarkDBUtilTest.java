/*
 * Exercises BookmarkDBUtil over a fresh BookmarkDBHelper in each test. It covers saving a book's
 * base row with one detail slot, overwriting that slot, dropping the oldest books once a limit is
 * passed, and reopening after a shared database file has appeared. The save helper inserts,
 * advances the Robolectric clock by one second, then looks the book up by GUID to get its id.
 * tearDown closes the database after every test.
 */
package jp.co.telteno.android.bsreader.bookmark;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import jp.co.telteno.android.bsreader.bookmark.BookmarkDBUtil.UpdateMode;

/** Format 40 local bookmarks: one detail row per book and slot, at most 16 books kept. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkDBUtilTest {

    private BookmarkDBHelper helper;
    private BookmarkDBUtil db;

    @Before
    public void setUp() {
        // The third test reopens the helper with these same arguments.
        helper = new BookmarkDBHelper(RuntimeEnvironment.getApplication(), 5, 3, 0);
        db = new BookmarkDBUtil(helper, 0);
    }

    @After
    public void tearDown() {
        db.close();
    }

    private static BookmarkDetail detail(int type, int page, byte[] flags) {
        BookmarkDetail d = new BookmarkDetail();
        d.type = type;
        d.viewerMode = 3;
        d.pageNO = page;
        d.conditionflag = flags;
        return d;
    }

    private long save(byte[] guid, BookmarkDetail d) {
        BookmarkBase base = new BookmarkBase();
        base.guid = guid;
        db.insertBookmark(base, d);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Returns the book's base row id, or 0 when no book with that GUID is stored, as the
        // pruning test shows.
        return db.selectBookmark(guid);
    }

    @Test
    public void savesAndOverwritesOneSlot() {
        byte[] guid = {9, 8, 7, 6};
        // Slot type 1 holding page 5. The returned id is the base row id, which every detail
        // lookup below uses as its key.
        long id = save(guid, detail(1, 5, new byte[] {1, 0, 1}));
        assertTrue(id > 0);

        BookmarkDetail read = db.selectBookDetail(id, 1);
        assertEquals(5, read.pageNO);
        assertEquals(3, read.viewerMode);
        assertArrayEquals(new byte[] {1, 0, 1}, read.conditionflag);

        BookmarkDetail again = detail(1, 7, null);
        again.bookmarkbaseid = id;
        // UpdateMode.TRUE overwrites the existing slot 1 row instead of adding a second one, so
        // the book still has exactly one detail.
        db.updateBookmark(again, UpdateMode.TRUE);
        assertEquals(1, db.selectBookDetail(id).size());
        assertEquals(7, db.selectBookDetail(id, 1).pageNO);
        // a null array keeps the stored flags
        assertArrayEquals(new byte[] {1, 0, 1}, db.selectBookDetail(id, 1).conditionflag);
        // Slot 2 was never written, so the lookup gives null rather than an empty detail.
        assertNull(db.selectBookDetail(id, 2));
    }

    @Test
    public void keepsTheSixteenLatestBooks() {
        // Seventeen books are saved in all, each one second after the last, and only the oldest,
        // GUID {0}, is dropped.
        long first = save(new byte[] {0}, detail(0, 1, null));
        for (int i = 1; i <= 16; i++) {
            save(new byte[] {(byte) i}, detail(0, i, null));
        }
        assertEquals(0, db.selectBookmark(new byte[] {0}));
        // Dropping the book also removes its detail rows.
        assertEquals(0, db.selectBookDetail(first).size());
        assertTrue(db.selectBookmark(new byte[] {1}) > 0);
        assertTrue(db.selectBookmark(new byte[] {16}) > 0);
    }

    @Test
    public void keepsUsingTheUserFileOnceTheSharedFileWasCopied() {
        byte[] guid = {5, 5, 5};
        assertTrue(save(guid, detail(1, 4, null)) > 0);
        db.close();
        // an older shared bookmark.db next to the user's own file
        SQLiteDatabase.openOrCreateDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath(BookmarkDBHelper.DB), null).close();

        // Reopening with the same arguments must still find the saved GUID. The helper therefore
        // keeps reading the user's file, not the empty shared one.
        helper = new BookmarkDBHelper(RuntimeEnvironment.getApplication(), 5, 3, 0);
        db = new BookmarkDBUtil(helper, 0);
        assertTrue(db.selectBookmark(guid) > 0);
    }
}
