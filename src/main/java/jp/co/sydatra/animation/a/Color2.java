/*
 * RGBA color backed by a four-float array in r, g, b, a order, built from separate values, another
 * color or a slice of an array; it packs to an ARGB int and compares by component values.
 */
package jp.co.sydatra.animation.a;

import java.util.Arrays;

import jp.co.sydatra.animation.b.Vector4Utils;

// A class represents a RGBA color.
// The color is immutable.
public class Color2 {
    public static final Color2 RED = new Color2(1, 0, 0, 1);
    public static final Color2 GREEN = new Color2(0, 1, 0, 1);
    public static final Color2 BLUE = new Color2(0, 0, 1, 1);
    public static final Color2 BLACK = new Color2(0, 0, 0, 1);
    public static final Color2 WHITE = new Color2(1, 1, 1, 1);
    public static final Color2 TRANSPARENT = new Color2(0, 0, 0, 0);

    /**
     * Holds red, green, blue and alpha at indices 0 to 3; toArgb and equals read it directly.
     */
    protected final float[] components;

    public Color2() {
        this(0, 0, 0, 0);
    }

    // Constructs with RGBA components.
    public Color2(float r, float g, float b, float a) {
        this.components = Vector4Utils.create(r, g, b, a);
    }

    // Constructs with other color.
    public Color2(Color2 c) {
        this(c.components, 0);
    }

    // Constructs with array at offset.
    public Color2(float[] elements, int offset) {
        // Reads four consecutive floats starting at offset into a new array; the source needs at
        // least offset + 4 elements.
        this(elements[0 + offset], elements[1 + offset], elements[2 + offset], elements[3 + offset]);
    }

    // Returns the color packed as an ARGB int, each channel clamped to 0..255.
    public int toArgb() {
        // Scaling truncates toward zero and then clamps: 0.5 gives 127, 1.2 gives 306 and then
        // 255, and -0.1 gives 0.
        int a = Math.min(Math.max(0, (int) (components[3] * 255)), 255);
        int r = Math.min(Math.max(0, (int) (components[0] * 255)), 255);
        int g = Math.min(Math.max(0, (int) (components[1] * 255)), 255);
        int b = Math.min(Math.max(0, (int) (components[2] * 255)), 255);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    @Override
    public boolean equals(Object v) {
        if (v == this) {
            return true;
        } else if (v instanceof Color2) {
            return Arrays.equals(this.components, ((Color2) v).components);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(this.components);
    }
}
