/*
 * Static helpers working on 4x4 column-major float arrays, either at index 0 or at a given offset,
 * wrapping android.opengl.Matrix for identity, rotation and multiplication. Scale, translate and
 * rotate post-multiply the matrix in place, while translateHomogeneous pre-multiplies; the
 * variants without an offset delegate with offset 0.
 */
package jp.co.sydatra.animation.b;

import android.opengl.Matrix;

public class Matrices {

    /**
     * Shared template that newIdentity copies, so callers never mutate this array through the
     * matrices they receive.
     */
    protected static final float[] IDENTITY = new float[] {
            1, 0, 0, 0,
            0, 1, 0, 0,
            0, 0, 1, 0,
            0, 0, 0, 1,
    };

    public static void scale(float[] m, float a, float b, float c) {
        Matrices.scaleAt(m, 0, a, b, c);
    }

    public static void setRotation(float[] m, float degrees, float x, float y, float z) {
        setRotationAt(m, 0, degrees, x, y, z);
    }

    public static void scaleAt(float[] m, int offset, float a, float b, float c) {
        // Each pass i scales row i of the first three columns: column 0 by a, column 1 by b,
        // column 2 by c, matching M times a diagonal scale.
        for (int i = 0; i < 4; i++) {
            m[offset + i + 0] *= a;
            m[offset + i + 4] *= b;
            m[offset + i + 8] *= c;
        }
    }

    // Sets m at offset to a rotation by degrees around the axis (x, y, z).
    public static void setRotationAt(float[] m, int offset, float degrees, float x, float y, float z) {
        Matrix.setRotateM(m, offset, degrees, x, y, z);
    }

    public static void multiplyBy(float[] m, int offset, float[] rhs) {
        multiplyAt(m, offset, rhs, 0);
    }

    public static void copyInto(float[] dst, int dstOffset, float[] src, int srcOffset) {
        System.arraycopy(src, srcOffset, dst, dstOffset, 16);
    }

    public static void multiplyInto(float[] dst, int i, float[] m1, int j, float[] m2, int k) {
        Matrix.multiplyMM(dst, i, m1, j, m2, k);
    }

    public static float[] newIdentity() {
        return Matrices.copy(IDENTITY);
    }

    public static float[] copy(float[] m) {
        return copyOffset(m, 0);
    }

    public static float[] copyOffset(float[] m, int offset) {
        return new float[]{
                m[offset + 0], m[offset + 1], m[offset + 2], m[offset + 3],
                m[offset + 4], m[offset + 5], m[offset + 6], m[offset + 7],
                m[offset + 8], m[offset + 9], m[offset + 10], m[offset + 11],
                m[offset + 12], m[offset + 13], m[offset + 14], m[offset + 15]
        };
    }

    public static void setIdentity(float[] m) {
        setIdentityAt(m, 0);
    }

    public static void translate(float[] m, float dx, float dy, float dz) {
        Matrices.translateAt(m, 0, dx, dy, dz);
    }

    public static void rotate(float[] m, float degrees, float dx, float dy, float dz) {
        Matrices.rotateAt(m, 0, degrees, dx, dy, dz);
    }

    // Sets m at offset to the identity matrix.
    public static void setIdentityAt(float[] m, int offset) {
        Matrix.setIdentityM(m, offset);
    }

    // Translates axis to m in offset position.
    public static void translateAt(float[] m, int offset, float dx, float dy, float dz) {
        // Column 3 gains columns 0 to 2 weighted by dx, dy, dz, that is M times a translation; on
        // identity with (2, 3, 4) this sets elements 12, 13, 14 to 2, 3, 4.
        for (int i = 0; i < 4; i++) {
            m[offset + 12 + i] += m[offset + i + 0] * dx + m[offset + i + 4] * dy + m[offset + i + 8] * dz;
        }
    }

    // Rotates by degrees around arbitrary axis.
    public static void rotateAt(float[] m, int offset, float degrees, float dx, float dy, float dz) {
        // Builds the rotation in a scratch array and multiplies it onto m at offset, giving M
        // times R.
        float[] n = new float[16];
        setRotation(n, degrees, dx, dy, dz);
        multiplyBy(m, offset, n);
    }

    // Multiplies m1 at offset1 by m2 at offset2 on the right, in place.
    public static void multiplyAt(float[] m1, int offset1, float[] m2, int offset2) {
        // multiplyMM must not write into an array overlapping its inputs, so the left operand is
        // first copied to a scratch array.
        float[] tmp = new float[16];
        copyInto(tmp, 0, m1, offset1);
        multiplyInto(m1, offset1, tmp, 0, m2, offset2);
    }

    public static void translateHomogeneous(float[] m, float dx, float dy, float dz) {
        Matrices.translateHomogeneousAt(m, 0, dx, dy, dz);
    }

    public static void translateHomogeneousAt(float[] m, int offset, float dx, float dy, float dz) {
        // Each column adds its w entry (row 3) times dx, dy, dz to rows 0 to 2, which applies the
        // translation on the left; on identity only column 3 has w = 1, so the result matches
        // translate.
        for (int i = 0; i < 16; i += 4) {
            m[offset + i + 0] += m[offset + i + 3] * dx;
            m[offset + i + 1] += m[offset + i + 3] * dy;
            m[offset + i + 2] += m[offset + i + 3] * dz;
        }
    }

}
