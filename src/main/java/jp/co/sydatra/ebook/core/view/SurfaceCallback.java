/*
 * Forwards SurfaceHolder lifecycle events to the SurfaceCanvasView's current listener. The field
 * is read on each event, so events arriving while no listener is set are dropped. The boolean
 * returned by onSurfaceDestroyed is discarded.
 */
package jp.co.sydatra.ebook.core.view;

import android.view.SurfaceHolder;

class SurfaceCallback implements SurfaceHolder.Callback {
	final SurfaceCanvasView view;

	SurfaceCallback(SurfaceCanvasView view) {
		this.view = view;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (view.view != null) {
			view.view.onSurfaceChanged(width, height);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (view.view != null) {
			view.view.onSurfaceCreated();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (view.view != null) {
			view.view.onSurfaceDestroyed();
		}
	}
}
