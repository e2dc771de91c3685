/*
 * Exposes one SQLite database through the ContentProvider interface. Each call turns the URI and
 * selection into a table and where clause via SqlSelection, runs it on the writable database, and
 * notifies observers when rows change. A cursor from query is registered for those notifications.
 * Delete, insert and update are logged; query is not.
 */
package jp.co.ixvano.ebook;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import jp.co.ixvano.ebook.log.Logger;

public class EbookProvider extends ContentProvider {

    public static boolean debugEnabled = true;
    public static boolean logSql = false;
    private EbookDatabaseHelper dbHelper;

    public EbookProvider() {

    }

    @Override
    public boolean onCreate() {

        dbHelper = new EbookDatabaseHelper(getContext());

        return true;
    }

    /**
     * No MIME type is reported for any URI.
     */
    public String getType(Uri uri) {

        return null;
    }

    public int delete(Uri uri, String where, String[] selectionArgs) {

        Logger.logMessage("sql delete: " + uri.toString() + ":" + where);

        SqlSelection d = new SqlSelection(uri, where, selectionArgs);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = db.delete(d.table, d.selection, d.selectionArgs);

        if (count > 0) {
            notifyUriChanged(uri);
        }

        return count;
    }

    public Uri insert(Uri uri, ContentValues values) {

        Logger.logMessage("sql insert: " + uri.toString() + ":" + values);

        SqlSelection d = new SqlSelection(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long newId = db.insert(d.table, null, values);
        Uri ret = null;

        // SQLiteDatabase.insert returns -1 on failure, so a failed insert returns null and
        // notifies nobody. On success the notified URI carries the new id; e.g. row 5 appends /5
        // to the URI.
        if (newId > 0) {

            ret = ContentUris.withAppendedId(uri, newId);
            notifyUriChanged(ret);
        }

        return ret;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        SqlSelection d = new SqlSelection(uri, selection, selectionArgs);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        builder.setTables(d.table);

        // Reads also go through the writable database handle.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        final Cursor c = builder.query(db, projection, d.selection, d.selectionArgs, null, null, sortOrder);

        // Ties the cursor to the requested URI. Delete and update notify that same URI, and insert
        // notifies a child URI carrying the new id.
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    public int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {

        Logger.logMessage("sql update: " + uri.toString() + ":" + where + ":" + values);

        SqlSelection d = new SqlSelection(uri, where, selectionArgs);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int ret = db.update(d.table, values, d.selection, d.selectionArgs);

        if (ret > 0) {

            notifyUriChanged(uri);
        }

        return ret;
    }

    private void notifyUriChanged(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
