/*
 * Executor job that refreshes the renderer and then posts RecycleRendererNotifier. It does nothing
 * if the owner was released or errored first.
 */
package jp.co.sydatra.ebook.core.view;

class RecycleRendererTask implements Runnable {
    final AsyncPageRenderer owner;
    
    RecycleRendererTask(final AsyncPageRenderer owner) {
        this.owner = owner;
    }
    
    @Override
    public void run() {
        if (!this.owner.isUnusable()) {
            this.owner.renderer.refresh();
            this.owner.mainHandler.post(new RecycleRendererNotifier(this));
        }
    }
}
