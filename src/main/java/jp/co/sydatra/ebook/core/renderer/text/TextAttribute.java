package jp.co.sydatra.ebook.core.renderer.text;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Characters laid out on a page: their box and their offset (page in the high 32 bits, index in
 * the low 32 bits).
 */
public class TextAttribute {

    private final char[] textChars;
    private final RectF clipRect;
    private final long offset;

    public TextAttribute(char[] textChars, Rect rect, long offset) {
        this.textChars = textChars;
        this.clipRect = new RectF(rect);
        this.offset = offset;
    }

    public long getOffset() {
        return offset;
    }

    public RectF getClipRect() {
        return clipRect;
    }

    public char[] getTextChars() {
        return textChars;
    }
}
