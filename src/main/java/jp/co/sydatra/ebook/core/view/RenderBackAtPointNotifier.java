/*
 * Passes a hit area found by RenderBackAtPointTask to the owner's onTextSelected with false. It is
 * skipped if the listener is gone.
 */
package jp.co.sydatra.ebook.core.view;

import jp.co.sydatra.ebook.core.renderer.Renderer.HitArea;

class RenderBackAtPointNotifier implements Runnable
{
    final RenderBackAtPointTask task;
    final HitArea hitArea;
    
    RenderBackAtPointNotifier(final RenderBackAtPointTask task, final HitArea hitArea) {
        this.task = task;
        this.hitArea = hitArea;
    }
    
    @Override
    public void run() {
        if (this.task.owner.listener != null) {
            this.task.owner.listener.onTextSelected(this.hitArea, false);
        }
    }
}
