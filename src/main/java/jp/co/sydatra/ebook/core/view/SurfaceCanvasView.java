/*
 * SurfaceView-based CanvasView that routes surface lifecycle, drawing and touch input to a single
 * SurfaceListener. Setting a listener swaps the SurfaceHolder callback, so this class keeps at
 * most one SurfaceCallback registered at a time. Drawing and touch fall back to the default
 * SurfaceView handling when no listener is set or when the listener declines.
 */
package jp.co.sydatra.ebook.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

class SurfaceCanvasView extends SurfaceView implements CanvasView {
	/**
	 * Holder callback registered for the current listener; null while no listener is set.
	 */
	private SurfaceHolder.Callback holderCallback;
	
	/**
	 * Package-visible so that SurfaceCallback can read the listener on each event.
	 */
	SurfaceListener view;
	
	public SurfaceCanvasView(Context context) {
		super(context);
	}
	
	/* (非 Javadoc)
	 * @see jp.co.sydatra.ebook.core.view.CanvasView#getView()
	 */
	@Override
	public View getView() {
		return this;
	}

	/* (非 Javadoc)
	 * @see jp.co.sydatra.ebook.core.view.CanvasView#setListener(jp.co.sydatra.ebook.core.view.SurfaceListener)
	 */
	@Override
	public void setListener(SurfaceListener view) {
		// The old callback is removed first, so replacing or clearing the listener leaves no
		// earlier registration behind; passing null clears both fields.
		if (holderCallback != null) {
			getHolder().removeCallback(holderCallback);
			holderCallback = null;
		}
		this.view = view;
		if (this.view != null) {
			holderCallback = new SurfaceCallback(this);
			getHolder().addCallback(holderCallback);
		}
	}

	/* (非 Javadoc)
	 * @see jp.co.sydatra.ebook.core.view.CanvasView#isSurfaceValid()
	 */
	@Override
	public boolean isSurfaceValid() {
		Surface surface = getHolder().getSurface();
		// A missing surface, or one that is not yet created or already released, counts as
		// invalid.
		return (surface != null) && surface.isValid();
	}

	/* (非 Javadoc)
	 * @see android.view.View#dispatchDraw(android.graphics.Canvas)
	 */
	@Override
	protected void dispatchDraw(Canvas surface) {
		// A listener whose onDraw returns true has drawn the content itself, so the normal child
		// dispatch is skipped.
		if ((view == null) || !view.onDraw(surface)) {
			super.dispatchDraw(surface);
		}
	}

	/* (非 Javadoc)
	 * @see android.view.View#dispatchTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// An intercepting listener consumes the event before the view's own dispatch runs.
		if ((view != null) && view.onInterceptTouch(event)) {
			return true;
		} else {
			return super.dispatchTouchEvent(event);
		}
	}

	/* (非 Javadoc)
	 * @see jp.co.sydatra.ebook.core.view.CanvasView#lockCanvas()
	 */
	@Override
	public Canvas lockCanvas() {
		// SurfaceHolder returns null when the surface cannot be locked; each non-null canvas must
		// be handed back through unlockCanvasAndPost.
		return getHolder().lockCanvas();
	}

	/* (非 Javadoc)
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if ((view != null) && view.onTouch(event)) {
			return true;
		} else {
			return super.onTouchEvent(event);
		}
	}

	/* (非 Javadoc)
	 * @see jp.co.sydatra.ebook.core.view.CanvasView#unlockCanvasAndPost(android.graphics.Canvas)
	 */
	@Override
	public void unlockCanvasAndPost(Canvas surface) {
		getHolder().unlockCanvasAndPost(surface);
	}

}
