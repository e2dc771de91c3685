package jp.co.ixvano.ebook;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * 項目の一律削除.
 */
final class DeleteAllByUri implements Runnable {

    final ContentResolver resolver;
    final Uri uri;

    /**
     * the constructor.
     * @param resolver resolver
     * @param uri target uri
     */
    DeleteAllByUri(final ContentResolver resolver, final Uri uri) {
        this.resolver = resolver;
        this.uri = uri;
    }

    @Override
    public void run() {
        // A null selection removes every row under the uri.
        resolver.delete(uri, null, null);
    }
}
