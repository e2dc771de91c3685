/*
 * A thumbnail of a page region, rendered into a bitmap of the given width, height and rotation.
 * Its single FutureTask wraps RegionThumbnailLoadTask, which stores the bitmap and posts the
 * listener callbacks. isReady only reports whether that bitmap is set.
 */
package jp.co.sydatra.ebook.core.view;

import android.graphics.Bitmap;

import java.util.concurrent.FutureTask;

import jp.co.sydatra.ebook.core.common.data.HBPageThumbnail;
import jp.co.sydatra.ebook.core.common.data.HBPageThumbnail.HBPageThumbnailListener;

class RegionThumbnail implements HBPageThumbnail {
    final AsyncPageRenderer owner;
    private Bitmap bitmap;
    private final FutureTask loader;
    HBPageThumbnailListener listener;
    final int width;
    final int height;
    final int rotation;

    RegionThumbnail(AsyncPageRenderer owner, int width, int height, int rotation) {
        this.owner = owner;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.loader = new FutureTask(new RegionThumbnailLoadTask(this));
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
        // Posts completion at once if the bitmap loaded before this listener was set, so a late
        // listener still hears of it.
        if (isReady() && this.listener != null) {
            this.owner.mainHandler.post(new RegionThumbnailCompleteNotifier(this));
        }
    }

    @Override
    public void execute() {
        // Queues the same FutureTask every time. A FutureTask runs only once, so a second call
        // renders nothing.
        this.owner.executor.execute(this.loader);
    }

    @Override
    public void cancel() {
        // cancel(false) never interrupts a load already running; it only stops one not yet
        // started.
        if (!this.loader.isCancelled() && !this.loader.isDone()) {
            this.loader.cancel(false);
        }
    }
}
