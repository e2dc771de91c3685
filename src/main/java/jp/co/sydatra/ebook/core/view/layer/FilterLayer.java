package jp.co.sydatra.ebook.core.view.layer;

import android.graphics.Canvas;
import android.graphics.Paint;

import jp.co.sydatra.animation.FrameClock;
import jp.co.sydatra.ebook.core.animation.layer.extended.ExtendedLayerController;
import jp.co.sydatra.ebook.core.renderer.ColorFilters;

/**
 * Applies the page colour filter (0 none, 1 sepia, 2 and 3 dark) to what its sublayers draw.
 */
public class FilterLayer extends ExtendedLayerController {

    private final Paint paint = new Paint();
    private int filter = 0;

    public void setFilter(int filter) {
        this.filter = filter;
        paint.setColorFilter(ColorFilters.create(filter));
    }

    public int getFilter() {
        return filter;
    }

    public Paint getPaint() {
        return paint;
    }

    @Override
    protected void drawContent(FrameClock frameClock, Canvas canvas) {
        if (filter != 0) {
            canvas.saveLayer(null, paint);
            canvas.restore();
        }
    }
}
