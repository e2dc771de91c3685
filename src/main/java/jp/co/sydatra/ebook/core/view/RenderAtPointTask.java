/*
 * Executor job that asks the renderer for the hit area at a point on a page and posts it through
 * RenderAtPointNotifier. It is skipped when the owner is unusable.
 */
package jp.co.sydatra.ebook.core.view;

import android.graphics.Point;
import android.graphics.PointF;

import jp.co.sydatra.ebook.core.renderer.Renderer.HitArea;

class RenderAtPointTask implements Runnable {
    final AsyncPageRenderer owner;
    final PointF position;
    final int pageIndex;

    RenderAtPointTask(AsyncPageRenderer owner, PointF position, int pageIndex) {
        this.owner = owner;
        this.position = position;
        this.pageIndex = pageIndex;
    }

    @Override
    public void run() {
        if (!this.owner.isUnusable()) {
            HitArea renderAtPoint;
            Point point = new Point();
            // Casting truncates toward zero, so (12.9, -3.7) becomes (12, -3).
            point.set((int) this.position.x, (int) this.position.y);
            renderAtPoint = this.owner.renderer.hitAreaAt(this.pageIndex, point);
            this.owner.mainHandler.post(new RenderAtPointNotifier(this, renderAtPoint));
        }
    }
}
