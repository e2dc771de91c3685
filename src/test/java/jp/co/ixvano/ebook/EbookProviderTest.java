/*
 * Tests the shelf content provider through a ContentResolver under Robolectric. The first test
 * inserts two titles, then updates and deletes through single-row URIs and checks the status that
 * a new download queue row gets. The second test swaps in an Application subclass that writes a
 * version-1 database with plain SQL before the app's real start runs. It then checks the upgraded
 * contents columns, the new sample table and the user that owns the old bookmark.
 */
package jp.co.ixvano.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The shelf database ("mybooks") behind the provider authority jp.co.ixvano.ebook. */
@RunWith(RobolectricTestRunner.class)
public class EbookProviderTest {

    @Test
    public void rowUriTouchesOnlyThatRowAndQueueStartsWaiting() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Each insert returns the new row's URI, and the update and delete below address one row
        // through it.
        Uri first = resolver.insert(TitleContract.CONTENT_URI, title(101L, "First"));
        Uri second = resolver.insert(TitleContract.CONTENT_URI, title(102L, "Second"));
        assertNotNull(first);
        assertNotNull(second);

        ContentValues rename = new ContentValues();
        rename.put("book_name", "Renamed");
        // Updating through the second row's URI must change exactly one row; the query below
        // checks that "First" keeps its name.
        assertEquals(1, resolver.update(second, rename, null, null));

        // Sorting by title_id puts 101 before 102, so the first cursor row is "First" and the
        // second is the renamed one.
        Cursor cur = resolver.query(TitleContract.CONTENT_URI, new String[] { "title_id", "book_name" },
                null, null, "title_id");
        try {
            assertEquals(2, cur.getCount());
            cur.moveToFirst();
            assertEquals("First", cur.getString(1));
            cur.moveToNext();
            assertEquals("Renamed", cur.getString(1));
        } finally {
            cur.close();
        }

        ContentValues queued = new ContentValues();
        queued.put("title_id", 101L);
        queued.put("contents_id", "0000000101001");
        queued.put("imei", "123456789012345");
        // No dl_status is given, so the value read back is whatever the insert fills in, and the
        // test expects it to be waiting.
        queued.put("contents_format", 10);
        queued.put("user_id", "u1");
        resolver.insert(DownloadQueueContract.CONTENT_URI, queued);
        Cursor queue = resolver.query(DownloadQueueContract.CONTENT_URI, new String[] { "dl_status" },
                "contents_id=?", new String[] { "0000000101001" }, null);
        try {
            queue.moveToFirst();
            assertEquals(DownloadQueueContract.STATUS_WAITING.longValue(), queue.getLong(0));
        } finally {
            queue.close();
        }

        // Deleting through the first row's URI removes one row, so one of the two titles remains.
        assertEquals(1, resolver.delete(first, null, null));
        Cursor left = resolver.query(TitleContract.CONTENT_URI, null, null, null, null);
        try {
            assertEquals(1, left.getCount());
        } finally {
            left.close();
        }
    }

    /**
     * A device that had the first version of the shelf database (no sample or queue tables, no
     * user on its bookmarks) when the app was updated: the app's start upgrades it and moves the
     * old bookmark to the signed-in user.
     */
    public static class UpdatedOverAnOldInstall extends EbookApplication {
        @Override
        public void onCreate() {
            // The file is written before super.onCreate, so the app's own start finds this
            // database already there instead of an empty one.
            SQLiteDatabase db = openOrCreateDatabase(AppConstants.SHELF_DIRECTORY, MODE_PRIVATE, null);
            // As created here, contents has no download_format or is_downloaded column and
            // bookmark has no user column; the test below expects the upgrade to provide them.
            db.execSQL("create table title (_id integer primary key autoincrement not null, title_id integer not null unique,"
                    + " book_name text, book_ruby text, book_type integer, not_yet_flg integer, latest_contents_id text,"
                    + " latest_contents_date datetime)");
            db.execSQL("create table contents (_id integer primary key autoincrement not null, title_id integer not null,"
                    + " contents_id text not null, contents_idx integer, contents_name text, vol_story_flg integer,"
                    + " file_name text, file_size real, contents_format integer, dl_limit datetime, dl_date datetime)");
            db.execSQL("create table bookmark (_id integer primary key autoincrement not null, contents_id text not null,"
                    + " bookmark_type integer, bookmark_page integer, bookmark_allpages integer, bookmark_date datetime)");
            ContentValues volume = title(101L, "Old");
            db.insert("title", null, volume);
            volume = new ContentValues();
            volume.put("title_id", 101L);
            volume.put("contents_id", "0000000101001");
            volume.put("contents_format", 10);
            db.insert("contents", null, volume);
            ContentValues mark = new ContentValues();
            mark.put("contents_id", "0000000101001");
            mark.put("bookmark_type", 0);
            mark.put("bookmark_page", 5);
            mark.put("bookmark_allpages", 50);
            mark.put("bookmark_date", "2012/01/02 03:04:05");
            db.insert("bookmark", null, mark);
            // Marking the file as version 1 is what makes the app's start treat it as an old
            // install.
            db.setVersion(1);
            db.close();
            // PreferenceStore keeps its preferences in a static field for the whole JVM, so
            // clearing it by reflection lets init bind this application's preferences.
            try { // this process's preferences, not an earlier test's
                java.lang.reflect.Field kept = PreferenceStore.class.getDeclaredField("preferences");
                kept.setAccessible(true);
                kept.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            PreferenceStore.init(this);
            // The user id is stored encrypted, as the app keeps it, so the upgrade can tell that
            // u100 is signed in and give the old bookmark to that user.
            PreferenceStore.putString("UserID", SessionCrypto.encryptToken(this, "u100"));
            // The real start runs only after the old database and the user are both in place.
            super.onCreate();
        }
    }

    @Test
    @Config(application = UpdatedOverAnOldInstall.class)
    public void oldDatabaseIsUpgradedAndItsBookmarksMoveToTheUser() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The old row had contents_format 10 and no download flag, so after the upgrade
        // download_format must read 10 and is_downloaded 0.
        Cursor volume = resolver.query(ContentsContract.CONTENT_URI, new String[] { "download_format", "is_downloaded" },
                null, null, null);
        try {
            volume.moveToFirst();
            assertEquals(10, volume.getInt(0));
            assertEquals(0, volume.getInt(1));
        } finally {
            volume.close();
        }
        ContentValues sample = new ContentValues();
        sample.put("title_id", 101L);
        sample.put("contents_id", "0000000101002");
        sample.put("dl_date", 1L);
        sample.put("user_id", "u100");
        // A non-null URI shows that the sample table, which the old file lacked, now accepts rows.
        assertNotNull(resolver.insert(SampleContract.CONTENT_URI, sample));

        // Loading for u100 must find the one bookmark that was inserted without a user, with its
        // contents id and page 5 unchanged.
        java.util.List<?> marks = BookmarkManager.loadAllBookmarks(RuntimeEnvironment.getApplication(), "u100");
        assertEquals(1, marks.size());
        assertEquals("0000000101001", ((Bookmark2) marks.get(0)).contentId);
        assertEquals(5, ((Bookmark2) marks.get(0)).bookmarkPage);
    }

    /**
     * Builds the smallest title row, with title_id and book_name only, and leaves every other
     * column unset.
     */
    private static ContentValues title(long titleId, String name) {
        ContentValues values = new ContentValues();
        values.put("title_id", titleId);
        values.put("book_name", name);
        return values;
    }
}
