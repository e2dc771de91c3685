/*
 * Loads a RegionThumbnail on the executor. It creates a bitmap of the thumbnail's width and
 * height, has the renderer draw the full area at the stored rotation, stores it and posts success.
 * An errored owner or any exception posts failure instead and returns false.
 */
package jp.co.sydatra.ebook.core.view;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.util.concurrent.Callable;

import jp.co.sydatra.ebook.core.ViewerUtils;
import jp.co.sydatra.ebook.core.renderer.Renderer.RendererException;
import jp.co.sydatra.ebook.core.util.DebugLog;

class RegionThumbnailLoadTask implements Callable<Boolean> {
    final RegionThumbnail thumbnail;
    
    RegionThumbnailLoadTask(final RegionThumbnail thumbnail) {
        this.thumbnail = thumbnail;
    }
    
    public Boolean loadRegionBitmap() {
        if (!this.thumbnail.owner.errored) {
            try {
                final Bitmap bitmap = ViewerUtils.createBitmap(this.thumbnail.width, this.thumbnail.height, ViewerUtils.getBitmapConfig());
                this.thumbnail.owner.renderer.renderInto(bitmap, new RectF(0.0f, 0.0f, (float)this.thumbnail.width, (float)this.thumbnail.height), this.thumbnail.rotation);
                // Stored before success is posted, so the listener already sees isReady true.
                this.thumbnail.setBitmap(bitmap);
                this.thumbnail.owner.mainHandler.post(new RegionThumbnailSuccessNotifier(this));
                return true;
            }
            catch (RendererException ex) {
                DebugLog.log(ex);
            }
            catch (Exception ex2) {
                DebugLog.log(ex2);
            }
        }
        // Reached both when the owner had errored and when creating or rendering the bitmap threw.
        this.thumbnail.owner.mainHandler.post(new RegionThumbnailFailedNotifier(this));
        return false;
    }
    
    @Override
    public Boolean call() {
        return this.loadRegionBitmap();
    }
}
