/*
 * Creates a new four-element array in r, g, b, a order.
 */
package jp.co.sydatra.animation.b;

public class Vector4Utils {
    public static float[] create(float r, float g, float b, float a) {
        return new float[] { r, g, b, a };
    }
}
