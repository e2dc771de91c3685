/*
 * Holds the settings of one layout request; it can be built only through create, and every field
 * is final, so a request keeps the values it was made with.
 */
package jp.co.sydatra.ebook.core.renderer;

import android.graphics.Rect;

import jp.co.sydatra.ebook.core.common.config.HBFont;

/**
 * What a renderer lays the book out for: the page rect, the character index to show, the text
 * scale, binding, fonts, the screen's layout mode and the reading direction.
 */
public class RenderRequest {

    /**
     * A private copy, made in create; see getRect for how it is shared afterwards.
     */
    private final Rect rect;
    private final long charIndex;
    private final float scale;
    private final int binding;
    private final boolean fixedLayout;
    private final HBFont font;
    private final HBFont secondaryFont;
    private final int layoutMode;
    private final int direction;

    private RenderRequest(Rect rect, long charIndex, float scale, int binding, boolean fixedLayout,
            HBFont font, HBFont secondaryFont, int layoutMode, int direction) {
        this.rect = rect;
        this.charIndex = charIndex;
        this.scale = scale;
        this.binding = binding;
        this.fixedLayout = fixedLayout;
        this.font = font;
        this.secondaryFont = secondaryFont;
        this.layoutMode = layoutMode;
        this.direction = direction;
    }

    public static RenderRequest create(Rect rect, long charIndex, float scale, int binding,
            boolean fixedLayout, HBFont font, HBFont secondaryFont, int layoutMode, int direction) {
        // Copies the Rect so that later changes to the caller's Rect do not reach the request; the
        // two fonts are kept as the caller's own objects.
        return new RenderRequest(new Rect(rect), charIndex, scale, binding, fixedLayout, font,
                secondaryFont, layoutMode, direction);
    }

    /**
     * Returns the held Rect itself, so a caller that changes it changes the request.
     */
    public Rect getRect() {
        return rect;
    }

    public long getCharIndex() {
        return charIndex;
    }

    public float getScale() {
        return scale;
    }

    public int getBinding() {
        return binding;
    }

    public boolean isFixedLayout() {
        return fixedLayout;
    }

    public HBFont getFont() {
        return font;
    }

    public HBFont getSecondaryFont() {
        return secondaryFont;
    }

    public int getLayoutMode() {
        return layoutMode;
    }

    public int getDirection() {
        return direction;
    }
}
