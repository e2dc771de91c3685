/*
 * Two-dimensional float vector storing x at index 0 and y at index 1, compared and hashed by its
 * component values.
 */
package jp.co.sydatra.animation.a;

import java.util.Arrays;

import jp.co.sydatra.animation.b.Vector2Utils;

public class Vector2 {
    protected final float[] components;

    public Vector2() {
        this.components = Vector2Utils.create(0, 0);
    }

    // Constructs a vector with components (x, y).
    public Vector2(float x, float y) {
        this.components = Vector2Utils.create(x, y);
    }

    public float getX() {
        return this.components[0];
    }

    public float getY() {
        return this.components[1];
    }

    @Override
    public boolean equals(Object v) {
        if (v == this) {
            return true;
        } else if (v instanceof Vector2) {
            return Arrays.equals(this.components, ((Vector2) v).components);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(this.components);
    }
}
