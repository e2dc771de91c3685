/*
 * Animates float arrays element by element. onEnd stores a private copy of a keyframe value,
 * onStart writes that copy into a target array, and onProgress and onRefresh blend two instances
 * in opposite directions.
 */
package jp.co.sydatra.ebook.core.animation;

/** Callback implementation which handles floating arrays. */
public class FloatArrayValue implements FrameCallback {
  public static final CallbackSource FACTORY = new GraphicLayerFactory();

  private float []values;

  @Override
  public void onStart(Object receiver) {
    // The receiver must be a float array at least as long as the stored values.
    float []own = values;
    System.arraycopy(own, 0, receiver, 0, own.length);
  }

  @Override
  public void onEnd(Object value) {
    float []array = (float []) value;
    // Copying keeps later changes to the caller's array from altering the stored keyframe.
    float []own = new float[array.length];
    System.arraycopy(array, 0, own, 0, array.length);
    this.values = own;
  }

  @Override
  public void onProgress(float fraction, FrameCallback end, Object receiver) {
    float []target = (float []) receiver;
    float []own = values;
    FloatArrayValue endValue = (FloatArrayValue) end;
    // Gives the end argument's values at fraction 0 and this object's at 1, matching
    // KeyframeAnimation, which passes the earlier keyframe as the end argument.
    for (int i = 0; i < target.length; ++i) {
      target[i] = endValue.values[i] + fraction * (own[i] - endValue.values[i]);
    }
  }

  @Override
  public void onRefresh(float fraction, FrameCallback end, Object receiver) {
    float []target = (float []) receiver;
    FloatArrayValue endValue = (FloatArrayValue) end;
    float []own = this.values;
    // Runs the other way: own 10, end 20, fraction 0.25 gives 12.5.
    for (int i = 0; i < target.length; ++i) {
      target[i] = own[i] + fraction * (endValue.values[i] - own[i]);
    }
  }

}
