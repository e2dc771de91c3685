/*
 * Holds a 4x4 matrix as 16 floats in the column-major layout used by android.opengl.Matrix,
 * starting as identity or as a copy of caller data, with value-based equality.
 */
package jp.co.sydatra.animation.a;

import java.util.Arrays;

import jp.co.sydatra.animation.b.Matrices;

// A 4x4 matrix stored as a 16-element float array.
public class MatrixBase {

    protected final float[] values;

    public MatrixBase() {
        this.values = Matrices.newIdentity();
    }

    public MatrixBase(float[] elements) {
        this(elements, 0);
    }

    public MatrixBase(float[] elements, int offset) {
        // Copies 16 elements from offset, so later changes to the caller's array do not reach this
        // matrix.
        this.values = Matrices.copyOffset(elements, offset);
    }

    // Returns an array with matrix elements.
    public float[] toArray() {
        return this.values.clone();
    }

    @Override
    public boolean equals(Object v) {
        if (v == this) {
            return true;
        } else if (v instanceof MatrixBase) {
            return Arrays.equals(this.values, ((MatrixBase) v).values);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(this.values);
    }

    public static final MatrixBase IDENTITY = new MatrixBase(Matrices.newIdentity());

}
