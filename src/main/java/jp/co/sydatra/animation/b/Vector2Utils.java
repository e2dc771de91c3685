/*
 * Creates a new two-element array holding x then y.
 */
package jp.co.sydatra.animation.b;

public class Vector2Utils {
    public static float[] create(float x, float y) {
        return new float[]{ x, y };
    }
}
