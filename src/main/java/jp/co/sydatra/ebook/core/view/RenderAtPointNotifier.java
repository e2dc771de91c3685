/*
 * Passes a hit area found by RenderAtPointTask to the owner's onTextSelected with true. It is
 * skipped if the listener is gone.
 */
package jp.co.sydatra.ebook.core.view;

import jp.co.sydatra.ebook.core.renderer.Renderer.HitArea;

class RenderAtPointNotifier implements Runnable {
    final RenderAtPointTask task;
    final HitArea hitArea;

    RenderAtPointNotifier(final RenderAtPointTask task, final HitArea hitArea) {
        this.task = task;
        this.hitArea = hitArea;
    }
    
    @Override
    public void run() {
        if (this.task.owner.listener != null) {
            this.task.owner.listener.onTextSelected(this.hitArea, true);
        }
    }
}
