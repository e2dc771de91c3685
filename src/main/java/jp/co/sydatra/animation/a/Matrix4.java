/*
 * Chainable 4x4 matrix whose scale, rotate and translate calls change the stored values in place
 * and return this; each post-multiplies, so translate then rotate yields M·T·R.
 */
package jp.co.sydatra.animation.a;

import jp.co.sydatra.animation.b.Matrices;

// A class represents 4x4 matrix.
public class Matrix4 extends MatrixBase {

    public Matrix4() {
        super();
    }

    public Matrix4(float[] elements) {
        super(elements);
    }

    public Matrix4 scale(float factorX, float factorY, float factorZ) {
        Matrices.scale(values, factorX, factorY, factorZ);
        return this;
    }

    public Matrix4 rotate(float degrees, float x, float y, float z) {
        Matrices.rotate(this.values, degrees, x, y, z);
        return this;
    }

    @Override
    public float[] toArray() {
        // Returns the live backing array rather than a copy, so writes to it change this matrix.
        return this.values;
    }

    public Matrix4 reset() {
        Matrices.setIdentity(this.values);
        return this;
    }

    public Matrix4 translate(float dx, float dy, float dz) {
        Matrices.translate(this.values, dx, dy, dz);
        return this;
    }

    /**
     * Pre-multiplies by the translation, shifting rows by the w row.
     */
    public Matrix4 translateHomogeneous(float dx, float dy, float dz) {
        Matrices.translateHomogeneous(this.values, dx, dy, dz);
        return this;
    }

}
