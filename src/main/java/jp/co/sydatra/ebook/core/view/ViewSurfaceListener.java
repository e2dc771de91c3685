/*
 * SurfaceListener for the page view. It resizes layers and layout when the surface size changes
 * and stops frame updates when the surface goes away. It draws pages only while the drawing cache
 * is enabled, and feeds every touch to the gesture detector.
 */
package jp.co.sydatra.ebook.core.view;

import android.graphics.Canvas;
import android.view.MotionEvent;
import jp.co.sydatra.animation.a.Rect2;
import jp.co.sydatra.animation.a.Vector3;
import jp.co.sydatra.ebook.core.animation.Transaction;

class ViewSurfaceListener implements SurfaceListener {
	final PageViewImpl pageView;
	
	ViewSurfaceListener(PageViewImpl pageView) {
		this.pageView = pageView;
	}

	@Override
	public void onSurfaceCreated() {
	}

	@Override
	public void onSurfaceChanged(int width, int height) {
		// Only a real size change rebuilds bounds and notifies the listener; the view is
		// invalidated in every case.
		if ((width != pageView.viewBounds.width()) || (height != pageView.viewBounds.height())) {
			//ベースレイヤのサイズフィット
			Transaction.begin().setEnabled(false);
			pageView.viewBounds.set(0, 0, width, height);
			pageView.layerController.setBounds(new Rect2(0, 0, width, height));
			pageView.backgroundDrawable.setBounds(0, 0, width, height);
			pageView.layoutController.setViewBounds(pageView.viewBounds);
			// The filter layer is centred on the surface, so a 1080 by 1920 surface puts it at
			// (540, 960).
			pageView.filterLayer.setPosition(new Vector3(width * 0.5f, height * 0.5f, 0));
			Transaction.commit();
			if (pageView.listener != null) {
				pageView.listener.onPageViewChangeSize(width, height);
			}
		}
		pageView.invalidateView();
	}

	@Override
	public boolean onSurfaceDestroyed() {
		// Frame updates stop together with the surface, and false is returned, which
		// SurfaceCallback ignores.
		pageView.frameRegistration.stop();
		return false;
	}

	@Override
	public void onResume() {
	}

	@Override
	public boolean onDraw(Canvas surface) {
		// Returning false when the drawing cache is off lets SurfaceCanvasView fall back to its
		// default dispatchDraw.
		if (pageView.getView().isDrawingCacheEnabled()) {
			pageView.drawPages(surface);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean onInterceptTouch(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onTouch(MotionEvent event) {
		pageView.gestureDetector.onTouchEvent(event);
		pageView.scrollDetector.setEnabled(pageView.viewContainer.getScale() != 1.0f);
		// Every touch is consumed. After the gesture detector has handled the event, the scroll
		// detector is told whether the page is zoomed, so a pan starts at touch-down while zoomed.
		return true;
	}

}
