/*
 * The constructor sets all three final fields, and the one-argument form behaves the same with no
 * selection or args.
 */
package jp.co.ixvano.ebook;

import android.content.ContentUris;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;

/**
 * Maps a provider URI content://jp.co.ixvano.ebook/&lt;table&gt;[/&lt;row id&gt;] to its table and,
 * for a row URI, adds "_id = ?" to the caller's selection.
 */
class SqlSelection {
    final String table;
    final String selection;
    final String[] selectionArgs;

    SqlSelection(Uri uri) {
        this(uri, null, null);
    }

    SqlSelection(Uri uri, String where, String[] args) {
        if (uri.getPathSegments().isEmpty()) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        table = uri.getPathSegments().get(0);
        // Two path segments mean a row URI. For example, <table>/5 with where "a = ?" and args
        // {"x"} gives "_id = ? AND (a = ?)" and args {"5", "x"}; the id goes first to match the
        // leading placeholder. Three or more segments take the plain branch and use only the
        // table.
        if (uri.getPathSegments().size() == 2) {
            long id = ContentUris.parseId(uri);
            selection = TextUtils.isEmpty(where) ? "_id = ?" : "_id = ? AND (" + where + ")";
            int n = args == null ? 0 : args.length;
            String[] all = new String[n + 1];
            all[0] = String.valueOf(id);
            if (n > 0) {
                System.arraycopy(args, 0, all, 1, n);
            }
            selectionArgs = all;
        } else {
            selection = where;
            selectionArgs = args;
        }
    }
}
