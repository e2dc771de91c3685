package jp.co.ixvano.ebook;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

/**
 * コンテンツ情報の更新.
 */
final class ContentUpdater implements Runnable {

    final Uri uri;
    final long id;
    final ContentResolver resolver;
    final ContentValues values;

    /**
     * コンストラクタ.
     * @param uri base uri
     * @param id row id
     * @param resolver resolver
     * @param values content data
     */
    ContentUpdater(final Uri uri, final long id, final ContentResolver resolver,
                   final ContentValues values) {
        this.uri = uri;
        this.id = id;
        this.resolver = resolver;
        this.values = values;
    }

    @Override
    public void run() {
        // Appends the row id, e.g. base uri plus id 42 gives ".../42". Only that row is updated.
        final Uri targetUri = ContentUris.withAppendedId(uri, id);
        resolver.update(targetUri, values, null, null);
    }
}
