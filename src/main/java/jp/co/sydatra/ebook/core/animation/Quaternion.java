/*
 * Stores a quaternion as x, y, z, w in a float[4]; a new instance starts as the identity
 * (0,0,0,1). Static helpers give the four-term dot product, build a quaternion from nine 3×3
 * rotation elements, and write a quaternion's rotation into the upper-left 3×3 of a column-major
 * 16-float matrix. fromMatrix and setFromMatrix route through toMatrix, so they write into the
 * matrix array rather than reading from it.
 */
package jp.co.sydatra.ebook.core.animation;

/** Helper class for facilitating work with quaternions. */
public class Quaternion {

  public static float dot(Quaternion left, Quaternion right) {
    return dot(left.values, right.values);
  }
  
  public static float dot(float[] left, int offset_left, float[] right, int offset_right) {
    // Identity with itself gives 0·0+0·0+0·0+1·1 = 1.
    return left[offset_left + 0] * right[offset_right + 0] 
        + left[offset_left + 1] * right[offset_right + 1] 
            + left[offset_left + 2] * right[offset_right + 2] 
                + left[offset_left + 3] * right[offset_right + 3]; 
  }
  
  public static float dot(float[] left, float[] right) {
    return dot(left, 0, right, 0);
  }
  
  public static void fromMatrix(Matrix4 src, float [] dst) {
    // Writes the rotation of quaternion dst into src's live value array.
    toMatrix(src.getValues(), dst);
  }
  
  public static void fromMatrixElements(float [] dst, float m00, float m01, float m02, float m10, float m11, float m12, float m20, float m21, float m22) {
    // The four radicands give the magnitudes of x, y, z and w from the diagonal. For identity, lw
    // = √4/2 = 1 and the others are 0, which yields (0,0,0,1).
    float lx = (float) (Math.sqrt(m00 - m11 - m22 + 1) / 2);
    float ly = (float) (Math.sqrt(-m00 + m11 - m22 + 1) / 2);
    float lz = (float) (Math.sqrt(-m00 - m11 + m22 + 1) / 2);
    float lw = (float) (Math.sqrt(m00 + m11 + m22 + 1) / 2);
    // Dividing by the chosen component needs it to be non-zero. w is used when positive; otherwise
    // the largest of x, y and z is used, and the rest are derived from sums and differences of the
    // off-diagonal elements.
    if (lw > 0) {
      dst[0] = (m12 - m21) / (lw * 4);
      dst[1] = (m20 - m02) / (lw * 4);
      dst[2] = (m01 - m10) / (lw * 4);
      dst[3] = lw;
    }
    else if (lx > ly && lx > lz) {
      dst[0] = lx;
      dst[1] = (m01 + m10) / (lx * 4);
      dst[2] = (m20 + m02) / (lx * 4);
      dst[3] = (m12 - m21) / (lx * 4);
    }
    else if (ly > lz) {
      dst[0] = (m01 + m10) / (ly * 4);
      dst[1] = ly;
      dst[2] = (m12 + m21) / (ly * 4);
      dst[3] = (m20 - m02) / (ly * 4);
    }
    else {
      dst[0] = (m20 + m02) / (lz * 4);
      dst[1] = (m12 + m21) / (lz * 4);
      dst[2] = lz;
      dst[3] = (m01 - m10) / (lz * 4);
    }
  }
  
  /**
   * Writes only elements 0-2, 4-6 and 8-10. The other seven are left as they were, so the caller
   * must give them their values, for example by starting from identity.
   */
  public static void toMatrix(float []matrix, int offset, float []q) {
    float sx = 2 * q[0] * q[0];
    float sy = 2 * q[1] * q[1];
    float sz = 2 * q[2] * q[2];
    float dxy = 2 * q[0] * q[1];
    float dyz = 2 * q[1] * q[2];
    float dxz = 2 * q[2] * q[0];
    float swx = 2 * q[3] * q[0];
    float swy = 2 * q[3] * q[1];
    float swz = 2 * q[3] * q[2];
    
    matrix[offset + 0] = 1.0f - sy - sz; matrix[offset + 1] = dxy + swz; matrix[offset + 2] = dxz - swy;
    matrix[offset + 4] = dxy - swz; matrix[offset + 5] = 1.0f - sz - sx; matrix[offset + 6] = dyz + swx;
    matrix[offset + 8] = dxz + swy; matrix[offset + 9] = dyz - swx; matrix[offset + 10] = 1.0f - sx - sy;
  }
  
  // Open GL order rows and columns
  public static void toMatrix(float []matrix, float []q) {
    toMatrix(matrix, 0, q);
  }
  
  private final float[] values;
  
  public Quaternion() {
    values = new float[4];
    values[3] = 1;
  }
  
  public void set(float x, float y, float z, float w) {
    values[0] = x; values[1] = y; values[2] = z; values[3] = w;
  }
  
  public void set(float m00, float m01, float m02, float m10, float m11, float m12, float m20, float m21, float m22) {
    fromMatrixElements(this.values, m00, m01, m02, m10, m11, m12, m20, m21, m22);
  }
  
  /**
   * Writes this quaternion's rotation into the given matrix through fromMatrix and toMatrix.
   */
  public void setFromMatrix(Matrix4 matrix) {
    fromMatrix(matrix, this.values);
  }
  
  /**
   * Returns the live array, so writes through it change the quaternion.
   */
  public float[] getValues() {
    return values;
  }

}
