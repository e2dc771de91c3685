/*
 * Like RenderAtPointTask, but it calls hitAreaOf instead of hitAreaAt and reports through
 * RenderBackAtPointNotifier. It is skipped when the owner is unusable.
 */
package jp.co.sydatra.ebook.core.view;

import android.graphics.Point;
import android.graphics.PointF;

import jp.co.sydatra.ebook.core.renderer.Renderer.HitArea;

class RenderBackAtPointTask implements Runnable {
    final AsyncPageRenderer owner;
    final PointF position;
    final int pageIndex;

    RenderBackAtPointTask(final AsyncPageRenderer owner, final PointF position, final int pageIndex) {
        this.owner = owner;
        this.position = position;
        this.pageIndex = pageIndex;
    }
    
    @Override
    public void run() {
        if (!this.owner.isUnusable()) {
            final Point point = new Point();
            // Truncates toward zero, so (12.9, -3.7) becomes (12, -3).
            point.set((int)this.position.x, (int)this.position.y);
            HitArea hitArea = this.owner.renderer.hitAreaOf(this.pageIndex, point);
            this.owner.mainHandler.post(new RenderBackAtPointNotifier(this, hitArea));
        }
    }
}
