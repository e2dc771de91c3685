package jp.co.sydatra.ebook.core.renderer.text;

import android.graphics.Rect;

/**
 * The box of an image laid out on a page.
 */
public class ImageAttribute implements TextBlock {

    private final Rect rect;

    public ImageAttribute(Rect rect) {
        this.rect = new Rect(rect);
    }

    public Rect getRect() {
        return rect;
    }

    @Override
    public void dispose() {
        rect.setEmpty();
    }
}
