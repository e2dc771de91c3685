/*
 * Runnable that inserts one row through a content resolver and writes the new row's id into the
 * given TaskRecord. Callers read holder.id only after run returns.
 */
package jp.co.ixvano.ebook;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

/**
 * Insert an object and store its id.
 */
final class InsertAndStoreId implements Runnable {

    final ContentResolver resolver;
    final Uri uri;
    final ContentValues values;
    final TaskRecord holder;

    InsertAndStoreId(final ContentResolver resolver, final Uri uri, final ContentValues values,
                     final TaskRecord holder) {
        this.resolver = resolver;
        this.uri = uri;
        this.values = values;
        this.holder = holder;
    }

    @Override
    public void run() {
        final Uri idUri = resolver.insert(uri, values);
        // When the insert returns null, holder.id keeps whatever value it had.
        if (idUri != null) {
            // ID ゲット
            holder.id = Integer.valueOf(idUri.getLastPathSegment());
        }
    }
}
