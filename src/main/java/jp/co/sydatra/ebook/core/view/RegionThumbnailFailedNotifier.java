/*
 * Tells the region thumbnail's listener, on the handler's thread, that loading failed. It is
 * skipped if no listener is set.
 */
package jp.co.sydatra.ebook.core.view;

class RegionThumbnailFailedNotifier implements Runnable {
    final RegionThumbnailLoadTask task;
    
    RegionThumbnailFailedNotifier(final RegionThumbnailLoadTask task) {
        this.task = task;
    }
    
    @Override
    public void run() {
        if (this.task.thumbnail.listener != null) {
            this.task.thumbnail.listener.onPageThumbnailFailed();
        }
    }
}
