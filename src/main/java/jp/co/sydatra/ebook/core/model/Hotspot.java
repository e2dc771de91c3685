package jp.co.sydatra.ebook.core.model;

import android.graphics.RectF;

/**
 * A region of a page shown on its own in viewport mode, in page-relative units (0..1). The base
 * rect is the same region on the page's other layer; delay is how long it stays, in ms.
 */
public class Hotspot {

    private final int id;
    private RectF rect = new RectF();
    private RectF baseRect = new RectF();
    private int delay;

    public Hotspot(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public RectF getRect() {
        return rect;
    }

    public void setRect(RectF rect) {
        this.rect = rect;
    }

    public RectF getBaseRect() {
        return baseRect;
    }

    public void setBaseRect(RectF baseRect) {
        this.baseRect = baseRect;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }
}
