/*
 * Posted by setListener when the bitmap was already loaded, to report completion to the newly set
 * listener.
 */
package jp.co.sydatra.ebook.core.view;

class ThumbnailReadyNotifier implements Runnable {
    final RendererPageThumbnail thumbnail;
    
    ThumbnailReadyNotifier(final RendererPageThumbnail thumbnail) {
        this.thumbnail = thumbnail;
    }
    
    @Override
    public void run() {
        this.thumbnail.listener.onPageThumbnailComplete(this.thumbnail);
    }
}
