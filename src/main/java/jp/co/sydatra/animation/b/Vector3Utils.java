/*
 * Creates new three-element arrays, either from values or by copying three floats starting at an
 * offset.
 */
package jp.co.sydatra.animation.b;

public class Vector3Utils {
    public static float[] create(float x, float y, float z) {
        return new float[]{ x, y, z };
    }

    public static float[] fromArray(float[] elements, int offset) {
        return Vector3Utils.create(elements[0 + offset], elements[1 + offset], elements[2 + offset]);
    }
}
