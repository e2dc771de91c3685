package jp.co.sydatra.ebook.core.view.layer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import jp.co.sydatra.animation.FrameClock;
import jp.co.sydatra.ebook.core.animation.layer.extended.ExtendedLayerController;

/**
 * Covers the screen outside the region the container reports as shown (for example the viewport
 * in viewport mode). When masked, the cover is transparent and the pages around stay visible.
 */
public class MaskLayer extends ExtendedLayerController {

    private final Paint paint = new Paint();
    private final RectF region = new RectF();
    private boolean masked = false;

    public MaskLayer() {
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setMasked(boolean masked) {
        this.masked = masked;
    }

    public boolean isMasked() {
        return masked;
    }

    /**
     * Sets the shown region in screen coordinates.
     */
    public void move(float left, float top, float right, float bottom) {
        region.set(left, top, right, bottom);
    }

    /**
     * The region is applied at once by move, so nothing is left running when the motion ends.
     */
    public void stop() {
    }

    /**
     * Forgets the region, so nothing is covered until the container reports a new one.
     */
    public void refresh() {
        region.setEmpty();
    }

    @Override
    protected void drawContent(FrameClock frameClock, Canvas canvas) {
        if (masked || region.isEmpty()) {
            return;
        }
        float width = canvas.getWidth();
        float height = canvas.getHeight();
        canvas.drawRect(0, 0, width, region.top, paint);
        canvas.drawRect(0, region.bottom, width, height, paint);
        canvas.drawRect(0, region.top, region.left, region.bottom, paint);
        canvas.drawRect(region.right, region.top, width, region.bottom, paint);
    }
}
