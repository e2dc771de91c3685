/*
 * Holds a text size and measures strings by building a new anti-aliased Paint at that size on
 * every call, so the results use the platform's default typeface.
 */
package jp.co.telteno.android.bsreader.graphics;

import android.graphics.Paint;

public class Font {
    private int fontSize = 0;

    public Font(int size) {
        fontSize = size;
    }

    public int getSize() {
        return fontSize;
    }

    public int getHeight() {
        Paint p = new Paint();
        p.setTextSize(fontSize);
        p.setAntiAlias(true);
        Paint.FontMetricsInt fontMetricsInt = p.getFontMetricsInt();
        // Ascent is negative, so the two values add up: for example, an ascent of -12 and a
        // descent of 3 give a height of 15.
        return fontMetricsInt.descent - fontMetricsInt.ascent;
    }

    public int stringWidth(String text) {
        Paint p = new Paint();
        p.setTextSize(fontSize);
        p.setAntiAlias(true);
        return (int) p.measureText(text);
    }
}
