/*
 * Three-dimensional float vector holding x, y, z in its own array; every constructor builds a
 * fresh array, so construction never shares storage with its source.
 */
package jp.co.sydatra.animation.a;

import java.util.Arrays;

import jp.co.sydatra.animation.b.Vector3Utils;

public class Vector3 {
    protected final float[] components;

    public Vector3() {
        this.components = Vector3Utils.create(0, 0, 0);
    }

    public Vector3(float x, float y, float z) {
        this.components = Vector3Utils.create(x, y, z);
    }

    public Vector3(Vector3 v) {
        this(v.components, 0);
    }

    /**
     * Copies elements offset to offset + 2; the source array must hold at least offset + 3 floats.
     */
    public Vector3(float[] elements, int offset) {
        this.components = Vector3Utils.fromArray(elements, offset);
    }

    public float getX() {
        return this.components[0];
    }

    public float getY() {
        return this.components[1];
    }

    public float getZ() {
        return this.components[2];
    }

    @Override
    public boolean equals(Object v) {
        if (v == this) {
            return true;
        } else if (v instanceof Vector3) {
            return Arrays.equals(this.components, ((Vector3) v).components);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Follows current contents, so a MutableVector3 changed by setZ hashes differently
        // afterward.
        return Arrays.hashCode(this.components);
    }
}
