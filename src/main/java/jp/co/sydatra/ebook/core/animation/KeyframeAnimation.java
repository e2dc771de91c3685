/*
 * Plays a property through keyframes. setKeyframes turns each keyframe into a segment holding a
 * factory-made callback. setInterpolators may then shape each gap between keyframes. applyValue
 * maps a time onto a fraction and blends the two segments that bracket it into the target.
 * setKeyframes must run first: until then the segment list is empty, and applyValue fails on
 * getFirst.
 */
package jp.co.sydatra.ebook.core.animation;

import android.view.animation.Interpolator;

import java.util.Iterator;
import java.util.LinkedList;

/** Class which implements keyframed animation. */
public class KeyframeAnimation extends TimedAnimation {
  /**
   * Holds one segment per keyframe, in increasing fraction order. The first segment's interpolator
   * is never read, because each gap uses the interpolator of the segment that ends it.
   */
  private LinkedList segments;
  private final CallbackSource factory;

  public KeyframeAnimation(AnimatedProperty property, CallbackSource factory) {
    super(property);
    this.segments = new LinkedList();
    this.factory = factory;
  }

  /**
   * With keyframes at 0, 0.5 and 1, a fraction of 0.75 stops at the segment ending at 1. The local
   * fraction is (0.75-0.5)/(1-0.5)=0.5, and it goes through that segment's interpolator. A
   * fraction of 1 or more matches no segment and leaves the target untouched.
   */
  private void interpolateSegment(float fraction, Object target) {
    KeyframeSegment last = (KeyframeSegment) this.segments.getFirst();
    Iterator iter = this.segments.listIterator(1);
    while (iter.hasNext()) {
      KeyframeSegment segment = (KeyframeSegment) iter.next();
      float segmentEnd = segment.getFraction();
      if (fraction < segmentEnd) {
        float segmentBegin = last.getFraction();
        float segmentFraction = (fraction - segmentBegin) / (segmentEnd - segmentBegin);
        float interpolatedFraction = segment.getInterpolator().getInterpolation(segmentFraction);
        FrameCallback endState = segment.getState();
        FrameCallback startState = last.getState();
        endState.onProgress(interpolatedFraction, startState, target);
        break;
      }
      last = segment;
    }
  }

  @Override
  public void applyValue(long time, Object target) {
    LinkedList segs = this.segments;
    if (segs == null) {
      throw new IllegalStateException();
    } else {
      long beginTime = this.getBeginTime();
      // Before the start, the target holds the first keyframe's value.
      if (time < beginTime) {
        KeyframeSegment firstSegment = (KeyframeSegment) segs.getFirst();
        firstSegment.getState().onStart(target);
      } else {
        float speed = this.getSpeed();
        if (speed == Float.POSITIVE_INFINITY) {
          long duration = this.getDuration();
          // An infinite speed repeats forever. The long remainder needs a non-zero duration, or it
          // throws ArithmeticException.
          interpolateSegment((float) ((time - beginTime) % duration) / duration, target);
        } else {
          long duration = this.getDuration();
          // The animation stays active until beginTime + speed×duration. With begin 100, duration
          // 400 and speed 2 it ends at 900, and at time 700 the fraction is (600%400)/400=0.5.
          // After that the target holds the last keyframe's value.
          if (time < beginTime + (long) (speed * duration)) {
            interpolateSegment((float) ((time - beginTime) % duration) / duration, target);
          } else {
            KeyframeSegment lastSegment = (KeyframeSegment) segs.getLast();
            lastSegment.getState().onStart(target);
          }
        }
      }
    }
  }

  /**
   * Takes one interpolator per gap, so n keyframes need n-1 interpolators. interpolators[i] goes
   * to segment i+1. A later setKeyframes call builds fresh linear segments and drops these
   * interpolators.
   */
  public void setInterpolators(Interpolator []interpolators) {
    LinkedList segs = this.segments;
    if (segs == null) {
      throw new IllegalStateException();
    } else if (segs.size() != interpolators.length + 1) {
      throw new IllegalArgumentException();
    } else {
      Iterator iter = segs.listIterator(1);
      for (int i = 0; i < interpolators.length; ++i) {
        KeyframeSegment segment = (KeyframeSegment) iter.next();
        segment.setInterpolator(interpolators[i]);
      }
    }
  }
  
  /**
   * Rejects fewer than two keyframes, a first fraction other than exactly 0, a last fraction other
   * than exactly 1, and any fraction not strictly above the one before it, so duplicates fail. The
   * new list replaces the old one only after every keyframe passes, so a rejected call keeps the
   * previous segments.
   */
  public void setKeyframes(Keyframe []keyframes) {
    if (keyframes.length < 2) {
      throw new IllegalArgumentException();
    } else if (keyframes[0].getFraction() != 0) {
      throw new IllegalArgumentException();
    } else if (keyframes[keyframes.length - 1].getFraction() != 1) {
      throw new IllegalArgumentException();
    } else {
      // Starting below 0 lets the first keyframe, at fraction 0, pass the strictly-increasing
      // check.
      float lastFraction = -1.0F;
      LinkedList nsegs = new LinkedList();
      for (int i = 0; i < keyframes.length; ++i) {
        Keyframe kf = keyframes[i];
        float fraction = kf.getFraction();
        if (fraction > lastFraction) {
          FrameCallback state = this.factory.getCallback();
          state.onEnd(kf.getValue());
          KeyframeSegment segment = new KeyframeSegment(fraction, state);
          nsegs.add(segment);
          lastFraction = fraction;
        } else {
          throw new IllegalArgumentException();
        }
      }
      this.segments = nsegs;
    }   
  }

}
