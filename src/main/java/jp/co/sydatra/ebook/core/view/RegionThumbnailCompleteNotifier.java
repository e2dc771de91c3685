package jp.co.sydatra.ebook.core.view;

/**
 * Not null-checked because setListener posts this only with a non-null listener.
 */
class RegionThumbnailCompleteNotifier implements Runnable {
    final RegionThumbnail thumbnail;
    
    RegionThumbnailCompleteNotifier(final RegionThumbnail thumbnail) {
        this.thumbnail = thumbnail;
    }
    
    @Override
    public void run() {
        this.thumbnail.listener.onPageThumbnailComplete(this.thumbnail);
    }
}
