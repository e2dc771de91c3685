/*
 * A page thumbnail whose bitmap is produced by ThumbnailLoadTask through one FutureTask on the
 * owner's executor. The load task stores the bitmap and posts the listener callbacks. setListener
 * covers a listener that arrives after the bitmap is ready.
 */
package jp.co.sydatra.ebook.core.view;

import android.graphics.Bitmap;

import java.util.concurrent.FutureTask;

import jp.co.sydatra.ebook.core.common.data.HBPageThumbnail;
import jp.co.sydatra.ebook.core.common.data.HBPageThumbnail.HBPageThumbnailListener;

class RendererPageThumbnail implements HBPageThumbnail {
    final AsyncPageRenderer owner;
    final int pageIndex;
    HBPageThumbnailListener listener;
    private Bitmap bitmap;
    private final FutureTask loader;

    RendererPageThumbnail(AsyncPageRenderer owner, int pageIndex) {
        this.owner = owner;
        this.pageIndex = pageIndex;
        this.loader = new FutureTask(new ThumbnailLoadTask(this));
    }

    void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public Bitmap getBitmap() {
        return this.bitmap;
    }

    @Override
    public HBPageThumbnailListener getListener() {
        return this.listener;
    }

    @Override
    public boolean isReady() {
        return getBitmap() != null;
    }

    @Override
    public void setListener(HBPageThumbnailListener hBPageThumbnailListener) {
        this.listener = hBPageThumbnailListener;
        // Posts ThumbnailReadyNotifier only when a bitmap is already stored, so a listener set
        // late is still told.
        if (isReady() && this.listener != null) {
            this.owner.mainHandler.post(new ThumbnailReadyNotifier(this));
        }
    }

    @Override
    public void execute() {
        // Queues the same FutureTask each time; since a FutureTask runs once, repeated calls load
        // nothing more.
        this.owner.executor.execute(this.loader);
    }

    @Override
    public void cancel() {
        // Without interruption, a load already running finishes and still posts its callbacks.
        if (!this.loader.isCancelled() && !this.loader.isDone()) {
            this.loader.cancel(false);
        }
    }
}
