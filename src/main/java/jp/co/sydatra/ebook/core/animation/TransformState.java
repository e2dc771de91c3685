package jp.co.sydatra.ebook.core.animation;

/**
* Animation state to 3D transform.
* The transform is decomposed into scale, rotation and translation,
* which are interpolated separately together with the remaining matrix.
*/
public class TransformState implements FrameCallback {
  public static final CallbackSource FACTORY = new AlternateLayerFactory();
  
  /**
   * startMatrix holds the onEnd matrix with its affine part removed; matrix holds the onEnd matrix
   * itself.
   */
  private final Matrix4 startMatrix = new Matrix4();
  private final Quaternion startRotation = new Quaternion();
  private final float []startScale = new float[] {1, 1, 1};
  private final float []startTranslation = new float[] {0, 0, 0};
  private final float []tempMatrix = new float[16];
  private final Matrix4 matrix = new Matrix4();
  
  /**
   * Fraction 0 gives from, 1 gives to; lerp(2, 6, 0.25) is 3.
   */
  private static float lerp(float from, float to, float fraction) {
    return from  + (to - from) * fraction;
  }
  
  /**
   * Performs interpolation between the decomposed start and end transforms.
   * @param result       result transform obtained by interpolation
   * @param startXform   remaining start matrix
   * @param startRot     start rotation quaternion
   * @param startScale   start scale value
   * @param startMat     start translation
   * @param endXform     remaining end matrix
   * @param endRot       end rotation quaternion
   * @param endScale     end scale vector
   * @param endMat       end translation
   * @param matBuf       temporary matrix buffer
   * @param fraction     animation phase
   */
  private static void blendTransform(Matrix4 result,
      Matrix4 startXform, Quaternion startRot, float []startScale, float []startMat,
      Matrix4 endXform, Quaternion endRot, float []endScale, float []endMat, 
      float []matBuf, float fraction) {
    // Order matters. From identity the rotation is written, then scale, translation and the
    // remaining matrix are each pre-multiplied, giving remaining * T * S * R. matBuf must hold 16
    // floats.
    result.reset();
    
    Quaternion rot = new Quaternion();
    slerpInto(rot, startRot, endRot, fraction);
    // setFromMatrix writes rot into the upper 3x3 of result and does not read result.
    rot.setFromMatrix(result);
    
    float scaleX = lerp(startScale[0], endScale[0], fraction);
    float scaleY = lerp(startScale[1], endScale[1], fraction);
    float scaleZ = lerp(startScale[2], endScale[2], fraction);
    result.scaleAxes(scaleX, scaleY, scaleZ);
    
    float translateX = lerp(startMat[0], endMat[0], fraction);
    float translateY = lerp(startMat[1], endMat[1], fraction);
    float translateZ = lerp(startMat[2], endMat[2], fraction);
    result.translateLocal(translateX, translateY, translateZ);
    
    float []startMatrix = startXform.getValues();
    float []endMatrix = endXform.getValues();
    for (int i = 0; i < matBuf.length; ++i) {
      matBuf[i] = lerp(startMatrix[i], endMatrix[i], fraction);
    }
    result.preMultiply(matBuf);
  }

  private static void computeSlerpWeights(float []weights, Quaternion from, Quaternion to, float fraction) {
    // half angle between quaternion
    float dot = Quaternion.dot(from, to); 
    // With dot = cos(theta), 2 * dot * dot - 1 is cos(2 * theta), so omega lies between 0 and pi/2
    // whatever the sign of dot.
    float omega = (float) (Math.acos(Math.min(1.0, 2 * dot * dot - 1)) / 2);
    float somega = (float) (Math.sin(omega));
    // Equal or opposite rotations make sin(omega) 0; the weights then return from unchanged
    // instead of dividing by zero.
    if (somega == 0.0f) {
      weights[0] = 1;
      weights[1] = 0;
    }
    else {
      // From (0, 0, 0, 1) to (0, 0, 0.7071, 0.7071), a 90 degree turn about z, dot is 0.7071 and
      // omega pi/4. Fraction 0.5 gives both weights 0.5412, hence (0, 0, 0.383, 0.924), a 45
      // degree turn.
      weights[0] = (float) (Math.sin((1 - fraction) * omega) / somega);
      if (dot > 0) {
        weights[1] = (float) (Math.sin(fraction * omega) / somega);
      } else {
        // Negative quaternions describe the same orientation. So, one of them must be negated
        // In order to ensure continious interpolation.
        weights[1] = (float) (-Math.sin(fraction * omega) / somega);
      }
    }
  }
  
  private static void slerpInto(Quaternion result, Quaternion from, Quaternion to, float fraction) {
    float []weights = new float[2];
    computeSlerpWeights(weights, from, to, fraction);
    float []lvalues = from.getValues();
    float []rvalues = to.getValues();
    float x = weights[0] * lvalues[0] + weights[1] * rvalues[0] ;
    float y = weights[0] * lvalues[1] + weights[1] * rvalues[1] ;
    float z = weights[0] * lvalues[2] + weights[1] * rvalues[2] ;
    float w = weights[0] * lvalues[3] + weights[1] * rvalues[3] ;
    result.set(x, y, z, w);
  }
  
  /**
   * Scale is the length of each of the first three columns, translation is entries 12 to 14; a
   * zero-length column makes the divisions below give NaN or infinity.
   */
  private static void captureStart(Matrix4 startMatrix, Quaternion startRot, float []startScale, float []startTranslation, float []matrixBuffer, Matrix4 xform) {
    float []mat = xform.getValues();
    // scaling must extracted from the base transform
    float scaleX = (float) Math.sqrt(mat[0] * mat[0] + mat[1] * mat[1] + mat[2] * mat[2]);
    float scaleY = (float) Math.sqrt(mat[4] * mat[4] + mat[5] * mat[5] + mat[6] * mat[6]);
    float scaleZ = (float) Math.sqrt(mat[8] * mat[8] + mat[9] * mat[9] + mat[10] * mat[10]);
    startScale[0] = scaleX;
    startScale[1] = scaleY;
    startScale[2] = scaleZ;
    startTranslation[0] = mat[12];
    startTranslation[1] = mat[13];
    startTranslation[2] = mat[14];
    // rotation can be extracted from unscaled transform
    startRot.set(mat[0] / scaleX, mat[1] / scaleX, mat[2] / scaleX,
        mat[4] / scaleY, mat[5] / scaleY, mat[6] / scaleY,
        mat[8] / scaleZ, mat[9] / scaleZ, mat[10] / scaleZ);
    // The affine part of xform: upper 3x3 and translation, with row 3 forced to (0, 0, 0, 1).
    matrixBuffer[0] = mat[0];
    matrixBuffer[1] = mat[1];
    matrixBuffer[2] = mat[2];
    matrixBuffer[3] = 0;
    matrixBuffer[4] = mat[4];
    matrixBuffer[5] = mat[5];
    matrixBuffer[6] = mat[6];
    matrixBuffer[7] = 0;
    matrixBuffer[8] = mat[8];
    matrixBuffer[9] = mat[9];
    matrixBuffer[10] = mat[10];
    matrixBuffer[11] = 0;
    matrixBuffer[12] = mat[12];
    matrixBuffer[13] = mat[13];
    matrixBuffer[14] = mat[14];
    matrixBuffer[15] = 1;
    // startMatrix becomes xform times the inverse of that affine part, identity whenever xform's
    // row 3 is already (0, 0, 0, 1).
    startMatrix.invertInto(matrixBuffer);
    startMatrix.preMultiply(xform);
  }
  
  /**
   * Copies the full onEnd matrix, not the decomposed parts.
   */
  @Override
  public void onStart(Object receiver) {
    Matrix4 target = (Matrix4) receiver;
    target.set(matrix);
  }

  /**
   * Decomposes once per value, so each frame only blends stored parts.
   */
  @Override
  public void onEnd(Object value) {
    Matrix4 xform = (Matrix4) value;
    matrix.set(xform);
    captureStart(startMatrix, startRotation, startScale, startTranslation, tempMatrix, xform);
  }

  /**
   * fraction 0 yields endState's pose and 1 this one's; this state's tempMatrix is the scratch
   * buffer.
   */
  @Override
  public void onProgress(float fraction, FrameCallback endState, Object receiver) {
    Matrix4 result = (Matrix4) receiver;
    // note, the end parameter is different meaning here
    // here it is the initial state of the animation
    TransformState endObj = (TransformState) endState;
    blendTransform(result,
        endObj.startMatrix, endObj.startRotation, endObj.startScale, endObj.startTranslation,
        this.startMatrix, this.startRotation, this.startScale, this.startTranslation,
        this.tempMatrix, fraction);
  }

  /**
   * fraction 0 yields this state's pose and 1 endState's.
   */
  @Override
  public void onRefresh(float fraction, FrameCallback endState, Object receiver) {
    Matrix4 result = (Matrix4) receiver;
    TransformState endObj = (TransformState) endState;
    blendTransform(result,
        this.startMatrix, this.startRotation, this.startScale, this.startTranslation,
        endObj.startMatrix, endObj.startRotation, endObj.startScale, endObj.startTranslation,
        this.tempMatrix, fraction);
  }

}
