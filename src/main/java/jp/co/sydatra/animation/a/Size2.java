/*
 * Width and height stored as a two-float array, width at index 0 and height at 1, with equality
 * and hashing by those values.
 */
package jp.co.sydatra.animation.a;

import java.util.Arrays;

import jp.co.sydatra.animation.b.Vector2Utils;

// A class representing immutable width and height.
public class Size2 {
    protected final float[] components;

    public Size2() {
        this(0, 0);
    }

    public Size2(float width, float height) {
        components = Vector2Utils.create(width, height);
    }

    // Gets the width
    public float getWidth() {
        return components[0];
    }

    // Gets the height
    public float getHeight() {
        return components[1];
    }

    @Override
    public boolean equals(Object v) {
        if (v == this) {
            return true;
        } else if (v instanceof Size2) {
            return Arrays.equals(components, ((Size2) v).components);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(components);
    }
}
