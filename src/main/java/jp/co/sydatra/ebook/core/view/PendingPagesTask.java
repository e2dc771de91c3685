package jp.co.sydatra.ebook.core.view;

import java.util.List;

/**
 * Applies pages given to setAnnotations on the executor, and drops them if the owner was released or
 * errored in the meantime.
 */
class PendingPagesTask implements Runnable {
    final AsyncPageRenderer owner;
    final List pages;
    
    PendingPagesTask(final AsyncPageRenderer owner, final List pages) {
        this.owner = owner;
        this.pages = pages;
    }
    
    @Override
    public void run() {
        if (!this.owner.isUnusable()) {
            this.owner.renderer.setAnnotations(this.pages);
        }
    }
}
