package jp.co.ixvano.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shelf database ("mybooks") behind the provider authority jp.co.ixvano.ebook. */
@RunWith(RobolectricTestRunner.class)
public class EbookProviderTest {

    @Test
    public void rowUriTouchesOnlyThatRowAndQueueStartsWaiting() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri first = resolver.insert(TitleContract.CONTENT_URI, title(101L, "First"));
        Uri second = resolver.insert(TitleContract.CONTENT_URI, title(102L, "Second"));
        assertNotNull(first);
        assertNotNull(second);

        ContentValues rename = new ContentValues();
        rename.put("book_name", "Renamed");
        assertEquals(1, resolver.update(second, rename, null, null));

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

        assertEquals(1, resolver.delete(first, null, null));
        Cursor left = resolver.query(TitleContract.CONTENT_URI, null, null, null, null);
        try {
            assertEquals(1, left.getCount());
        } finally {
            left.close();
        }
    }

    private static ContentValues title(long titleId, String name) {
        ContentValues values = new ContentValues();
        values.put("title_id", titleId);
        values.put("book_name", name);
        return values;
    }
}
