/*
 * Draws one bitmap into the layer's animated bounds, placed by a ScaleMode. An optional page-data
 * listener then paints annotations, selection, search highlights and a cursor on top at the same
 * scale. The transform is rebuilt each frame from the presentation bounds into a reused Matrix, so
 * bounds animations move and scale the image. All instances share one anti-aliased Paint. The
 * bitmap is only referenced, never recycled here; PageLayer swaps it and hands the old one to
 * BitmapPool.
 */
package jp.co.sydatra.ebook.core.view.layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import jp.co.sydatra.animation.FrameClock;
import jp.co.sydatra.animation.a.Rect2;
import jp.co.sydatra.ebook.core.animation.layer.extended.ExtendedLayerController;
import jp.co.sydatra.ebook.core.renderer.b.PageLayer;

/**
 * 描画先Bitmapとその整形方法を保持して、Bitmapをcanvasに描画するLayer.
 */
public class ImageLayer extends ExtendedLayerController {

    private final static Paint PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * 全ImageLayerで共有するPaintのFilterBitmapを設定する.
     */
    public static void setFilterBitmap(boolean flag) {
        // Changes the paint of every ImageLayer at once, since PAINT is static.
        PAINT.setFilterBitmap(flag);
    }

    private final Paint paint = PAINT;
    private final Matrix matrix = new Matrix();
    private final float[] matrixValues = new float[9]; // matrix.getValues 用のメモ
    /**
     * Starts as Resize, which stretches the bitmap to fill the bounds.
     */
    private ScaleMode scaleMode = ScaleMode.Resize;
    private Bitmap bitmap;
    private PageLayer listener;

    /**
     * boundsValues holds the bounds' x, y, width and height, and the result replaces dstMatrix.
     * The alignment modes only translate: Center with bounds 0, 0, 100, 200 and a 50x50 bitmap
     * gives a translate of 25, 75. TopLeft resets to identity, so the bitmap sits at the canvas
     * origin whatever the bounds' x and y.
     */
    private static void applyScaleMode(Bitmap bitmap, ScaleMode scaleMode, float[] boundsValues, Matrix dstMatrix) {
        switch (scaleMode) {
            case BottomLeft:
                dstMatrix.setTranslate(
                        boundsValues[0],
                        boundsValues[1] + boundsValues[3] - bitmap.getHeight());
                break;

            case Bottom:
                dstMatrix.setTranslate(
                        boundsValues[0] + (boundsValues[2] - bitmap.getWidth()) / 2,
                        boundsValues[1] + boundsValues[3] - bitmap.getHeight());
                break;

            case BottomRight:
                dstMatrix.setTranslate(
                        boundsValues[0] + boundsValues[2] - bitmap.getWidth(),
                        boundsValues[1] + boundsValues[3] - bitmap.getHeight());
                break;

            case TopLeft:
                dstMatrix.reset();
                break;

            case Top:
                dstMatrix.setTranslate(
                        boundsValues[0] + (boundsValues[2] - bitmap.getWidth()) / 2,
                        boundsValues[1]);
                break;

            case TopRight:
                dstMatrix.setTranslate(
                        boundsValues[0] + boundsValues[2] - bitmap.getWidth(),
                        boundsValues[1]);
                break;

            case Left:
                dstMatrix.setTranslate(
                        boundsValues[0],
                        boundsValues[1] + (boundsValues[3] - bitmap.getHeight()) / 2);
                break;

            case Center:
                dstMatrix.setTranslate(
                        boundsValues[0] + (boundsValues[2] - bitmap.getWidth()) / 2,
                        boundsValues[1] + (boundsValues[3] - bitmap.getHeight()) / 2);
                break;

            case Right:
                dstMatrix.setTranslate(
                        boundsValues[0] + boundsValues[2] - bitmap.getWidth(),
                        boundsValues[1] + (boundsValues[3] - bitmap.getHeight()) / 2);
                break;

            // Scales each axis on its own: a 100x100 bitmap in 200x100 bounds scales by 2 and 1.
            case Resize:
                dstMatrix.setScale(
                        boundsValues[2] / bitmap.getWidth(),
                        boundsValues[3] / bitmap.getHeight());
                dstMatrix.postTranslate(boundsValues[0], boundsValues[1]);
                break;

            // The smaller ratio fits the whole bitmap, which is then centred: 100x100 in 200x100
            // gives scale 1 and an x offset of 50.
            case ResizeAspect: {
                float bitmapWidth = bitmap.getWidth();
                float bitmapHeight = bitmap.getHeight();
                float scale = Math.min(boundsValues[2] / bitmapWidth, boundsValues[3] / bitmapHeight);

                dstMatrix.setScale(scale, scale);
                dstMatrix.postTranslate(
                        boundsValues[0] + (boundsValues[2] - bitmapWidth * scale) / 2,
                        boundsValues[1] + (boundsValues[3] - bitmapHeight * scale) / 2);
                break;
            }

            // The larger ratio covers the bounds and centres the overflow: 100x100 in 200x100
            // gives scale 2 and a y offset of -50, so the bitmap reaches past the top and bottom.
            case ResizeAspectFill: {
                float bitmapWidth = bitmap.getWidth();
                float bitmapHeight = bitmap.getHeight();
                float scale = Math.max(boundsValues[2] / bitmapWidth, boundsValues[3] / bitmapHeight);

                dstMatrix.setScale(scale, scale);
                dstMatrix.postTranslate(
                        boundsValues[0] + (boundsValues[2] - bitmapWidth * scale) / 2,
                        boundsValues[1] + (boundsValues[3] - bitmapHeight * scale) / 2);
                break;
            }
        }
    }

    /**
     * Where the bitmap goes inside the bounds: an edge or corner, or scaled to them.
     */
    public enum ScaleMode {
        TopLeft, Top, TopRight, Left, Center, Right, BottomLeft, Bottom, BottomRight,
        Resize, ResizeAspect, ResizeAspectFill
    }

    public ImageLayer() {
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap; // 呼び出し元でリサイクルするイメージ
    }

    public Bitmap asLayer() {
        return bitmap;
    }

    public void setListener(PageLayer l) {
        this.listener = l;
    }

    @Override
    protected void drawContent(FrameClock frameClock, Canvas canvas) {
        if (canvas == null || bitmap == null)
            return;

        // Bounds come from the presentation at this frame, so animated bounds are followed.
        Rect2 boundsRect = getPresentation(frameClock).getBounds();
        float[] boundsValues = new float[]{
                boundsRect.getPosition().getX(),
                boundsRect.getPosition().getY(),
                boundsRect.getSize().getWidth(),
                boundsRect.getSize().getHeight()
        };
        applyScaleMode(bitmap, scaleMode, boundsValues, matrix);

        canvas.drawBitmap(bitmap, matrix, paint);

        // The overlays use only the matrix's x and y scale entries, not its translation. save and
        // restore keep that scale from leaking into later drawing. The overlays are painted in
        // this order, so the cursor ends up on top.
        if (listener != null) {
            canvas.save();
            matrix.getValues(matrixValues);
            canvas.scale(matrixValues[0], matrixValues[4]);
            listener.drawAnnotations(canvas);
            listener.drawSelection(canvas);
            listener.drawSearchHighlight(canvas);
            listener.drawCursor(canvas);
            canvas.restore();
        }
    }

}
