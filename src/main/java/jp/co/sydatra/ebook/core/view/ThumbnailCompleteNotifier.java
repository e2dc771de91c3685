/*
 * Posted after ThumbnailLoadTask stores the page bitmap. It tells the listener, if still set, that
 * the thumbnail is complete.
 */
package jp.co.sydatra.ebook.core.view;

class ThumbnailCompleteNotifier implements Runnable
{
    final ThumbnailLoadTask task;
    
    ThumbnailCompleteNotifier(final ThumbnailLoadTask task) {
        this.task = task;
    }
    
    @Override
    public void run() {
        if (this.task.thumbnail.listener != null) {
            this.task.thumbnail.listener.onPageThumbnailComplete(this.task.thumbnail);
        }
    }
}
