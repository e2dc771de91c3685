/*
 * Holds one keyframe's fraction and captured callback state, plus the interpolator that shapes
 * progress from the previous keyframe to this one.
 */
package jp.co.sydatra.ebook.core.animation;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class KeyframeSegment {
  private final float fraction;
  private final FrameCallback state;
  private Interpolator interpolator;
  
  public KeyframeSegment(float fraction, FrameCallback state) {
    // A linear default lets animations work when setInterpolators is never called.
    this.interpolator = new LinearInterpolator();
    this.fraction = fraction;
    this.state = state;
  }
  
  public float getFraction() {
    return fraction;
  }
  
  public FrameCallback getState() {
    return state;
  }
  
  public void setInterpolator(Interpolator interpolator) {
    this.interpolator = interpolator;
  }
  
  public Interpolator getInterpolator() {
    return this.interpolator;
  }

}
