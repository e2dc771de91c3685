/*
 * Runnable that deletes the rows matching a selection string from a content URI and logs how many
 * were removed. The selection carries no arguments, so any values must already be inside the
 * string.
 */
package jp.co.ixvano.ebook;

import android.content.ContentResolver;
import android.net.Uri;

import jp.co.ixvano.ebook.util.DebugLog;

/**
 * 条件に合う項目の削除.
 */
final class DeleteBySelection implements Runnable {

    final ContentResolver resolver;
    final Uri uri;
    final String selection;

    /**
     * コンストラクタ.
     * @param resolver resolver
     * @param uri base content uri
     * @param selection select condition
     */
    DeleteBySelection(final ContentResolver resolver, final Uri uri, final String selection) {
        this.resolver = resolver;
        this.uri = uri;
        this.selection = selection;
    }

    @Override
    public void run() {
        // A null selection would delete every row of the URI.
        final int deletedCnt = resolver.delete(uri, selection, null);
        DebugLog.debug(EbookModel.LOG_TAG, " deletedCnt = " + deletedCnt);
    }
}
