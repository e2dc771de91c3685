/*
 * Posted when a page thumbnail could not be loaded. It calls onPageThumbnailFailed if a listener
 * is set.
 */
package jp.co.sydatra.ebook.core.view;

class ThumbnailFailedNotifier implements Runnable {
    final ThumbnailLoadTask task;
    
    ThumbnailFailedNotifier(final ThumbnailLoadTask task) {
        this.task = task;
    }
    
    @Override
    public void run() {
        if (this.task.thumbnail.listener != null) {
            this.task.thumbnail.listener.onPageThumbnailFailed();
        }
    }
}
