package jp.co.sydatra.ebook.core.gesture;

import android.graphics.PointF;

/**
 * Fling result: start point, movement from the start, and velocity.
 */
public interface FlingEvent extends GestureResult {
  long getTime();

  PointF getOriginPoint();

  PointF getCurrentPoint();

  PointF getTargetPoint();
}
