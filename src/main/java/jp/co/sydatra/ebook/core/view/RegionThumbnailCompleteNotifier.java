package jp.co.sydatra.ebook.core.view;

/**
 * Null-checked because the listener may be cleared before this runs.
 */
class RegionThumbnailCompleteNotifier implements Runnable {
    final RegionThumbnail thumbnail;
    
    RegionThumbnailCompleteNotifier(final RegionThumbnail thumbnail) {
        this.thumbnail = thumbnail;
    }
    
    @Override
    public void run() {
        if (this.thumbnail.listener != null) {
            this.thumbnail.listener.onPageThumbnailComplete(this.thumbnail);
        }
    }
}
