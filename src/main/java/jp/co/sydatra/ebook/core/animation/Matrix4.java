/*
 * Wraps a 4×4 float matrix in the column-major layout used by android.opengl.Matrix; every
 * instance operation rewrites the values array in place. Static helpers delegate to
 * android.opengl.Matrix. Pre- and post-multiplication copy the current values to a scratch array
 * before multiplying into this matrix. Equality and hashing compare all 16 elements.
 */
package jp.co.sydatra.ebook.core.animation;

import android.opengl.Matrix;

import java.util.Arrays;

public class Matrix4 {
  /**
   * Indices 0, 5, 10 and 15 form the diagonal, so a new matrix starts as identity.
   */
  public Matrix4() {
    values = new float[16];
    values[0] = 1;
    values[5] = 1;
    values[10] = 1;
    values[15] = 1;
  }
  
  public Matrix4(Matrix4 other) {
    this();
    set(other);
  }
  
  public Matrix4(float []values) {
    this();
    setValues(values);
  }
  
  public static void setRotate(float []values, int offset, float angle, float x, float y, float z) {
    Matrix.setRotateM(values, offset, angle, x, y, z);
  }
  
  public static void multiply(float[] result, int resultOffset, float []lhs, int lhsOffset, float []rhs, int rhsOffset) {
    Matrix.multiplyMM(result, resultOffset, lhs, lhsOffset, rhs, rhsOffset);
  }
  
  public static boolean invert(float []dst, int dstOffset, float []src, int srcOffset) {
    return Matrix.invertM(dst, dstOffset, src, srcOffset);
  }
  
  /**
   * Elements 12 to 14 hold the translation column. getValues returns this live array, so writes
   * through it change the matrix.
   */
  private final float[] values;
  
  public float[] getValues() {
    return values;
  }
  
  private static final float[] IDENTITY = {
    1.0f, 0.0f, 0.0f, 0.0f,
    0.0f, 1.0f, 0.0f, 0.0f,
    0.0f, 0.0f, 1.0f, 0.0f,
    0.0f, 0.0f, 0.0f, 1.0f,
  };

  public static void setIdentity(float []mat) {
    setIdentity(mat, 0);
  }

  public static void setIdentity(float []mat, int offset) {
    Matrix.setIdentityM(mat, offset);
  }

  public void postMultiply(float[] rhs) {
    postMultiply(rhs, 0);
  }

  /**
   * Computes this = this × rhs. The copy keeps the output array from overlapping an input of
   * multiplyMM.
   */
  public void postMultiply(float[] rhs, int offset) {
    float []tmp = new float[values.length];
    copyTo(tmp);
    multiplyTo(tmp, 0, rhs, offset);
  }

  public void postMultiply(Matrix4 rhs) {
    postMultiply(rhs.values);
  }

  public void preMultiply(float[] lhs) {
    preMultiply(lhs, 0);
  }

  /**
   * Computes this = lhs × this, using the same copy for the same reason.
   */
  public void preMultiply(float[] lhs, int offset) {
    float []tmp = new float[values.length];
    copyTo(tmp);
    multiplyTo(lhs, offset, tmp, 0);
  }

  public void preMultiply(Matrix4 lhs) {
    preMultiply(lhs.values);
  }

  public void multiplyInto(Matrix4 lhs, Matrix4 rhs) {
    multiplyTo(lhs.values, rhs.values);
  }

  public void multiplyTo(float []lhs, float []rhs) {
    multiplyTo(lhs, 0, rhs, 0);
  }

  /**
   * Overwrites this matrix with lhs × rhs.
   */
  public void multiplyTo(float []lhs, int lhsOffset, float []rhs, int rhsOffset) {
    multiply(this.values, 0, lhs, lhsOffset, rhs, rhsOffset);
  }

  /**
   * Adds x·column0 + y·column1 + z·column2 to column 3, which gives this × T(x,y,z). On identity,
   * translate(1,2,3) sets elements 12 to 14 to 1, 2, 3.
   */
  public void translate(float x, float y, float z) {
    float []tmp = this.values;
    for (int i = 0; i < 4; ++i) {
      tmp[12 + i] += tmp[0 + i] * x + tmp[4 + i] * y + tmp[8 + i] * z;
    }
  }

  /**
   * Adds each column's w element times x, y, z to rows 0 to 2, which gives T(x,y,z) × this. On
   * identity only column 3 has w=1, so only elements 12 to 14 change.
   */
  public void translateLocal(float x, float y, float z) {
    float []tmp = this.values;
    for (int i = 0; i < 16; i += 4) {
      tmp[i] += tmp[i + 3] * x;
      tmp[i + 1] += tmp[i + 3] * y;
      tmp[i + 2] += tmp[i + 3] * z;
    }  
  }

  /**
   * Scales rows 0, 1 and 2 of every column, which gives S × this.
   */
  public void scaleAxes(float x, float y, float z) {
    float []tmp = this.values;
    for (int i = 0; i < 16; i += 4) {
      tmp[i] *= x;
      tmp[i + 1] *= y;
      tmp[i + 2] *= z;
    }  
  }

  /**
   * Scales columns 0, 1 and 2, which gives this × S.
   */
  public void scale(float x, float y, float z) {
    float []tmp = this.values;
    for (int i = 0; i < 4; ++i) {
      tmp[i] *= x;
      tmp[4 + i] *= y;
      tmp[8 + i] *= z;
    }
  }

  /**
   * Keeps the current matrix at offset 0 and the rotation, in degrees, at offset 16 of one
   * 32-float scratch array, then writes this × R back into values.
   */
  public void rotate(float angle, float x, float y, float z) {
    float []rot = new float[32];
    copyTo(rot, 0);
    Matrix4.setRotate(rot, 16, angle, x, y, z);
    multiplyTo(rot, 0, rot, 16);    
  }

  public void reset() {
    setIdentity(this.values);
  }

  public void set(Matrix4 other) {
    setValues(other.values);
  }

  public void setValues(float []values) {
    setValues(values, 0);
  }

  public void setValues(float[] values, int offset) {
    // The source needs at least offset+16 elements.
    System.arraycopy(values, offset, this.values, 0, this.values.length);
  }

  public void copyTo(float[] values) {
    copyTo(values, 0);
  }

  public void copyTo(float[] values, int offset) {
    System.arraycopy(this.values, 0, values, offset, this.values.length);
  }

  public boolean invertInto(float []src) {
    return invertInto(src, 0);
  }

  /**
   * Stores the inverse of src in this matrix and returns invertM's result.
   */
  public boolean invertInto(float []src, int offset) {
    return invert(values, 0, src, offset);
  }

  public boolean isIdentity() {
    int i = 0;
    for (; i < values.length; ++i) {
      // The != test treats -0.0 and 0.0 as equal.
      if (values[i] != IDENTITY[i]) {
        break;
      }
    }
    return i == values.length ? true : false;
  }

  @Override
  public boolean equals(Object that) {
    if (this == that) {
      return true;
    } else if (!(that instanceof Matrix4)) {
      return false;
    } else {
      // Arrays.equals compares float bit patterns, so -0.0 differs from 0.0 here even though
      // isIdentity accepts both. It also matches hashCode.
      return Arrays.equals(values, ((Matrix4) that).values);
    }
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(values);
  }

}
