package jp.co.sydatra.ebook.core.view.container;

import java.util.List;

/**
 * A scroll position PageFitContainer stops at: the top of a spread, or the position that shows its
 * bottom edge at the bottom of the view.
 */
class FitPoint {

    final float x;
    final float y;
    int spreadIndex = -1;
    float[] size;

    FitPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * The first fit point of the spread, or null.
     */
    static FitPoint findBySpreadIndex(List fitPoints, int spreadIndex) {
        for (Object o : fitPoints) {
            FitPoint point = (FitPoint) o;
            if (point.spreadIndex == spreadIndex) {
                return point;
            }
        }
        return null;
    }
}
