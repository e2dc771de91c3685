/*
 * Posted through mainHandler after a renderer refresh. It tells the owner's listener, if one is
 * still set, that the renderer was recycled.
 */
package jp.co.sydatra.ebook.core.view;

class RecycleRendererNotifier implements Runnable {
    final RecycleRendererTask task;
    
    RecycleRendererNotifier(final RecycleRendererTask task) {
        this.task = task;
    }
    
    @Override
    public void run() {
        if (this.task.owner.listener != null) {
            this.task.owner.listener.onRendererRecycled();
        }
    }
}
