/*
 * A TextureView that hands its surface lifecycle, drawing and touch input to one SurfaceListener.
 * A listener that returns true from onDraw, onInterceptTouch or onTouch takes over that event, and
 * the default handling is skipped. With no listener the view acts as a plain TextureView.
 */
package jp.co.sydatra.ebook.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

class ReaderTextureView extends TextureView implements CanvasView {
    SurfaceListener listener;

    public ReaderTextureView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Installs a new SurfaceTextureCallback on each non-null call; null also detaches the texture
     * callback.
     */
    @Override
    public void setListener(SurfaceListener surfaceListener) {
        this.listener = surfaceListener;
        if (surfaceListener != null) {
            setSurfaceTextureListener(new SurfaceTextureCallback(this));
        } else {
            setSurfaceTextureListener(null);
        }
    }

    @Override
    public boolean isSurfaceValid() {
        // True once a SurfaceTexture exists.
        return getSurfaceTexture() != null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (this.listener == null || !this.listener.onDraw(canvas)) {
            super.dispatchDraw(canvas);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // When the listener intercepts, true is returned and nothing reaches the children.
        return (this.listener == null || !this.listener.onInterceptTouch(motionEvent)) ? super.dispatchTouchEvent(motionEvent) : true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return (this.listener == null || !this.listener.onTouch(motionEvent)) ? super.onTouchEvent(motionEvent) : true;
    }
}
