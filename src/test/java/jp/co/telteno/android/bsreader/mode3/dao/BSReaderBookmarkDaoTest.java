/*
 * Checks BSReaderBookmarkDao on the Robolectric application's database. setUp clears the static
 * DBHelper instance so that each test opens the database with its own new application. One test
 * covers the per-book auto and unread rows and deletion by id; the other covers manual slots,
 * which are created empty and then overwritten in place.
 */
package jp.co.telteno.android.bsreader.mode3.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.telteno.android.bsreader.mode3.data.BSReaderBookmark;

/** Local format-41 bookmarks: one auto and one unread row a book, manual slots by id. */
@RunWith(RobolectricTestRunner.class)
public class BSReaderBookmarkDaoTest {

    private BSReaderBookmarkDao dao;

    @Before
    public void setUp() throws Exception {
        // DBHelper keeps the first caller's context; each test has a new application.
        Field helper = DBHelper.class.getDeclaredField("dBHelper");
        helper.setAccessible(true);
        // The field is static, so the target object is null; clearing it makes the next DAO build
        // a helper on this test's context.
        helper.set(null, null);
        dao = new BSReaderBookmarkDao(RuntimeEnvironment.getApplication());
    }

    @Test
    public void autoAndUnreadBookmarksAreOneRowPerBook() {
        // With no row, the getter returns a bookmark whose page is null, not a null bookmark.
        assertNull(dao.getAutoBookmark("book").getPageNo());

        dao.registerAutoBookamrk("book", 3, -1);
        // A second registration replaces the first, so page 7, frame 2 is read back rather than
        // page 3.
        dao.registerAutoBookamrk("book", 7, 2);
        dao.registerAutoBookamrk("other", 1, -1);
        dao.registerNotreadBookmark("book", 9);

        BSReaderBookmark auto = dao.getAutoBookmark("book");
        assertEquals(Integer.valueOf(7), auto.getPageNo());
        assertEquals(Integer.valueOf(2), auto.getFrameNo());
        assertEquals(Integer.valueOf(9), dao.getNotreadBookmark("book").getPageNo());
        // The unread row is stored with the unused frame marker, whatever frame the book was read
        // at.
        assertEquals(Integer.valueOf(BSReaderBookmark.NONUSE_FRAME_NO), dao.getNotreadBookmark("book").getFrameNo());

        // Deleting by the auto row's id leaves the other book's auto row in place.
        dao.deleteBookamrk(auto.getBsReaderBookmarkId());
        assertNull(dao.getAutoBookmark("book").getPageNo());
        assertEquals(Integer.valueOf(1), dao.getAutoBookmark("other").getPageNo());
    }

    @Test
    public void manualBookmarksFillAndFreeTheirSlots() {
        // Each initial call adds one more empty slot with page -1, so two calls give two slots.
        dao.registerManualBookmarkInitial("book", -1, -1);
        dao.registerManualBookmarkInitial("book", -1, -1);
        List<BSReaderBookmark> slots = dao.getManualBookmarkList("book");
        assertEquals(2, slots.size());

        // The slot object picks the row to overwrite; the list order stays, so slot 0 is still
        // empty.
        dao.registerManualBookmark("book", 5, -1, slots.get(1));
        slots = dao.getManualBookmarkList("book");
        assertEquals(Integer.valueOf(-1), slots.get(0).getPageNo());
        assertEquals(Integer.valueOf(5), slots.get(1).getPageNo());

        // deleting is writing the slot back to page -1
        dao.registerManualBookmark("book", -1, -1, slots.get(1));
        assertEquals(Integer.valueOf(-1), dao.getManualBookmarkList("book").get(1).getPageNo());
        // Slots belong to one book; a book with none returns an empty list, not null.
        assertEquals(0, dao.getManualBookmarkList("other").size());
    }
}
