/*
 * Writes the request's contents_type into the contents table row whose id is request.id, updating
 * only that one column through EbookModel.updateById with the launcher as context.
 */
package jp.co.ixvano.ebook;

import android.content.ContentValues;

class ContentsTypeUpdateTask implements Runnable {

    final EbookLauncher launcher;
    
    final ContentItem request;
    
    ContentsTypeUpdateTask(final EbookLauncher launcher, final ContentItem request) {
        this.launcher = launcher;
        this.request = request;
    }

    @Override
    public void run() {
        ContentValues values = new ContentValues();
        values.put("contents_type", request.contentsType);
        EbookModel.updateById(launcher, ContentsContract.CONTENT_URI, request.id, values);
    }
}
