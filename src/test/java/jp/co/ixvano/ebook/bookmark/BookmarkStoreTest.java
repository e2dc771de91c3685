/*
 * Writes two bookmark rows straight into the legacy database through its helper, then reads them
 * back through BookmarkStore. The rows differ only in contents id and page number, so the order of
 * the loaded list shows that the later insert comes first. The test also checks that the fields
 * map onto the Bookmark getters.
 */
package jp.co.ixvano.ebook.bookmark;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The old BS reader bookmarks that the migration reads from bsreader.db. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkStoreTest {

	@Test
	public void loadsStoredBookmarksNewestFirst() {
		android.content.Context context = RuntimeEnvironment.getApplication();
		SQLiteDatabase db = BsReaderDbHelper.getInstance(context).getWritableDatabase();
		// Page 1 goes in as c1 and page 2 as c2, so the expected newest entry is c2 on page 2.
		for (int page = 1; page <= 2; page++) {
			ContentValues values = new ContentValues();
			values.put("bookmark_div", 1);
			values.put("contents_id", "c" + page);
			values.put("page_no", page);
			values.put("showing_half", 0);
			values.put("frame_no", 3);
			values.put("user_no", "u1");
			db.insert(BsReaderDbHelper.TABLE_NAME, null, values);
		}

		List<?> bookmarks = new BookmarkStore(context).loadBookmarks();

		assertEquals(2, bookmarks.size());
		Bookmark newest = (Bookmark) bookmarks.get(0);
		assertEquals("c2", newest.getContentsId());
		assertEquals(Integer.valueOf(2), newest.getPageNo());
		assertEquals("u1", newest.getUserNo());
	}
}
