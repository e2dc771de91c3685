/*
 * Loads a RendererPageThumbnail on the executor. It asks the renderer for the page's thumbnail,
 * passing pageIndex for both arguments, stores it and posts completion. An errored owner, a null
 * bitmap or any exception posts failure and returns false.
 */
package jp.co.sydatra.ebook.core.view;

import android.graphics.Bitmap;

import java.util.concurrent.Callable;

import jp.co.sydatra.ebook.core.util.DebugLog;

class ThumbnailLoadTask implements Callable<Boolean> {
    final RendererPageThumbnail thumbnail;

    ThumbnailLoadTask(final RendererPageThumbnail thumbnail) {
        this.thumbnail = thumbnail;
    }
    
    public Boolean loadBitmap() {
        if (!this.thumbnail.owner.errored) {
            try {
                final Bitmap createThumbnail = this.thumbnail.owner.renderer.createThumbnail(this.thumbnail.pageIndex, this.thumbnail.pageIndex);
                // A null bitmap is treated as failure and falls through to the failure post.
                if (createThumbnail != null) {
                    this.thumbnail.setBitmap(createThumbnail);
                    this.thumbnail.owner.mainHandler.post(new ThumbnailCompleteNotifier(this));
                    return true;
                }
            }
            catch (Exception ex) {
                DebugLog.log(ex);
            }
        }
        this.thumbnail.owner.mainHandler.post(new ThumbnailFailedNotifier(this));
        return false;
    }
    
    @Override
    public Boolean call() {
        return this.loadBitmap();
    }
}
