/*
 * Immutable pair of a timeline fraction and the value the property reaches there;
 * KeyframeAnimation.setKeyframes checks that the fractions run from exactly 0 to exactly 1.
 */
package jp.co.sydatra.ebook.core.animation;

public class Keyframe {
  private final float fraction;
  private final Object value;
  
  public Keyframe(float fraction, Object value) {
    this.fraction = fraction;
    this.value = value; 
  }

  public float getFraction() {
    return fraction;
  }
  
  /** Returns the value at this keyframe. */
  public Object getValue() {
    return value;
  }

}
