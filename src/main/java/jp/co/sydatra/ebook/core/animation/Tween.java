/*
 * Animates one property between two values. Start and end callbacks come from the factory, and the
 * seven-argument constructor loads them through onEnd. applyValue turns the time into a fraction,
 * shapes it with the interpolator, and has the start state's onRefresh blend toward the end state
 * into the target.
 */
package jp.co.sydatra.ebook.core.animation;

import android.view.animation.Interpolator;

/** Animation that interpolates two animatable values. */
public class Tween extends TimedAnimation {
  private final FrameCallback startState;
  private final FrameCallback endState;
  private Interpolator interpolator;

  public Tween(AnimatedProperty property, CallbackSource factory, long beginTime, long duration, Interpolator interpolator) {
    super(property, beginTime, duration);
    this.interpolator = interpolator;
    this.startState = factory.getCallback();
    this.endState = factory.getCallback();
  }

  public Tween(AnimatedProperty property, CallbackSource factory, long beginTime, long duration, Object startValue, Object endValue, Interpolator interpolator) {
    this(property, factory, beginTime, duration, interpolator);
    startState.onEnd(startValue);
    endState.onEnd(endValue);
  }

  /**
   * onRefresh yields the start value at fraction 0 and the end value at 1.
   */
  private void applyAt(float fraction, Object target) {
    startState.onRefresh(fraction, endState, target);
  }
  
  /**
   * Uses the same windowing as KeyframeAnimation. With begin 0, duration 1000 and speed 1, time
   * 250 gives 0.25. Before the window the fraction is 0, and after it the fraction is 1; both
   * still pass through the interpolator.
   */
  @Override
  public void applyValue(long time, Object target) {
    long beginTime = getBeginTime();
    if (time < beginTime) {
      applyAt(interpolator.getInterpolation(0), target);
    } else {
      float speed = getSpeed();
      if (speed == Float.POSITIVE_INFINITY) {
        long duration = this.getDuration();
        applyAt(interpolator.getInterpolation((float) ((time - beginTime) % duration) / duration), target);
      } else {
        long duration = this.getDuration();
        if (time < beginTime + (long) (speed * duration)) {
          applyAt(interpolator.getInterpolation((float) ((time - beginTime) % duration) / duration), target);
        } else {
          applyAt(interpolator.getInterpolation(1), target);
        }
      }
    }
  }

}
