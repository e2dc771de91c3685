/*
 * Callbacks a CanvasView sends to its owner for surface lifecycle, resume, drawing and touch; the
 * draw and touch booleans tell the view whether the listener handled the event.
 */
package jp.co.sydatra.ebook.core.view;

import android.graphics.Canvas;
import android.view.MotionEvent;

public interface SurfaceListener {

	public abstract void onSurfaceChanged(int width, int height);

	public abstract void onSurfaceCreated();

	public abstract boolean onSurfaceDestroyed();

	public abstract void onResume();

	public abstract boolean onDraw(Canvas surface);

	public abstract boolean onInterceptTouch(MotionEvent event);

	public abstract boolean onTouch(MotionEvent event);

}
