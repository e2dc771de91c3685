/*
 * Decorates a page's bounds with a thin fading shadow ring, gradient strips along the left and
 * right edges, or both, chosen by the bit flags in edges (shadow only by default).
 * addAlphaAnimation must build the gradient bitmap first. Until then, and while any animation on
 * this layer runs, nothing is drawn. The bounds are read from the presentation at each frame.
 */
package jp.co.sydatra.ebook.core.view.layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.GradientDrawable;

import jp.co.sydatra.animation.FrameClock;
import jp.co.sydatra.animation.a.Rect2;
import jp.co.sydatra.ebook.core.animation.layer.extended.ExtendedLayerController;

public class PageEdgeLayer extends ExtendedLayerController {

    private final Paint bitmapPaint = new Paint();
    private final Paint shadowPaint = new Paint();
    private final RectF rect = new RectF();
    private float width = 0;
    private Bitmap gradientBitmap;
    private int edges = DrawMode.SHADOW;

    public PageEdgeLayer() {
    }

    /**
     * Each pass excludes the current rectangle from the clip, grows it by one pixel per side and
     * draws it again, so only a one-pixel ring shows. The alpha falls 128, 76, 45, 27, 16, 9, 5
     * through int truncation of intensity * 0.6. The colour is set to light grey first because the
     * previous call left the paint black and nearly transparent.
     */
    private void drawTree(FrameClock frameClock, Canvas canvas) {
        canvas.save();
        shadowPaint.setColor(Color.LTGRAY);
        Rect2 boundsRect = getPresentation(frameClock).getBounds();
        rect.set(
                boundsRect.getPosition().getX(),
                boundsRect.getPosition().getY(),
                boundsRect.getSize().getWidth(),
                boundsRect.getSize().getHeight()
        );

        canvas.clipRect(rect, Region.Op.DIFFERENCE);
        int intensity = 128;
        int iWidth = 8;

        for (int i = 0; i < iWidth; i++) {
            canvas.drawRect(rect, shadowPaint);
            canvas.clipRect(rect, Region.Op.DIFFERENCE);
            rect.left -= 1;
            rect.right += 1;
            rect.top -= 1;
            rect.bottom += 1;
            shadowPaint.setARGB(intensity, 0, 0, 0);
            intensity = (int) (intensity * 0.6);
        }
        canvas.restore();
    }

    /**
     * The strip is 5 percent of the rectangle's width. After the left strip is drawn, it is
     * shifted to the right edge and mirrored about its centre, so there the gradient runs the
     * other way.
     */
    private void drawEdgeGradient(FrameClock frameClock, Canvas canvas) {
        Rect2 boundsRect = getPresentation(frameClock).getBounds();
        rect.set(
                boundsRect.getPosition().getX(),
                boundsRect.getPosition().getY(),
                boundsRect.getSize().getWidth(),
                boundsRect.getSize().getHeight()
        );

        canvas.save();
        canvas.clipRect(
                boundsRect.getPosition().getX(),
                boundsRect.getPosition().getY(),
                boundsRect.getSize().getWidth(),
                boundsRect.getSize().getHeight());
        rect.right = rect.left + rect.width() * 0.05f;
        canvas.drawBitmap(gradientBitmap, null, rect, bitmapPaint);
        rect.offset(boundsRect.getSize().getWidth() - rect.right, 0);
        canvas.scale(-1.0f, 1.0f, rect.centerX(), rect.centerY());
        canvas.drawBitmap(gradientBitmap, null, rect, bitmapPaint);

        canvas.restore();
    }

    public void setEdges(int edges) {
        this.edges = edges;
    }

    /**
     * Rebuilds the gradient only when the width changes, recycling the old bitmap. For a width of
     * 600 the bitmap is 30 by 600 pixels, filled with a dithered three-colour left-to-right
     * gradient. The multiply transfer mode makes the strip darken what is already on the canvas.
     */
    public void addAlphaAnimation(float layerWidth) {
        if (layerWidth != this.width) {
            this.width = layerWidth;

            bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
            if (gradientBitmap != null) {
                gradientBitmap.recycle();
                gradientBitmap = null;
            }

            gradientBitmap = Bitmap.createBitmap(Math.round(layerWidth * 0.05f), (int) layerWidth, Bitmap.Config.RGB_565);

            GradientDrawable gd = new GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{
                            0xffedebe8,
                            0xfffaf9f7,
                            0xffffffff
                    });

            gd.setDither(true);
            Canvas canvas = new Canvas(gradientBitmap);
            gd.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            gd.draw(canvas);
        }
    }

    @Override
    protected void drawContent(final FrameClock frameClock, Canvas canvas) {
        if (gradientBitmap == null || this.hasActiveAnimations()) {
            return;
        }

        if ((edges & DrawMode.SHADOW) != 0) {
            drawTree(frameClock, canvas);
        }

        if ((edges & DrawMode.GRADIENTS) != 0) {
            drawEdgeGradient(frameClock, canvas);
        }
    }

    /**
     * Bits for edges: GRADIENTS is 1 and SHADOW is 2, so 3 draws both.
     */
    private static class DrawMode {
        static final int SHADOW = 1 << 1;
        static final int GRADIENTS = 1 << 0;
    }

}
