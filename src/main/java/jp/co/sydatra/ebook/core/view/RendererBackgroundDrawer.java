/*
 * Layer content that paints the page view's background: the background drawable when one is set,
 * otherwise a solid, fully opaque gray fill.
 */
package jp.co.sydatra.ebook.core.view;

import android.graphics.Canvas;
import jp.co.sydatra.animation.FrameClock;
import jp.co.sydatra.ebook.core.animation.layer.extended.ExtendedLayerController;

class RendererBackgroundDrawer extends ExtendedLayerController {
	final PageViewImpl pageView;
	
	RendererBackgroundDrawer(PageViewImpl pageView) {
		this.pageView = pageView;
	}
	
	@Override
	public void drawContent(FrameClock c, Canvas canvas) {
		if (pageView.backgroundDrawable != null) {
			pageView.backgroundDrawable.draw(canvas);
		} else {
			canvas.drawColor(0xFFCCCCCC);
		}
	}
}
