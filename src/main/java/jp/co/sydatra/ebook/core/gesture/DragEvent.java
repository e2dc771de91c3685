package jp.co.sydatra.ebook.core.gesture;

import android.graphics.PointF;

/**
 * Pan result: start point, translation from the start, and velocity.
 */
public interface DragEvent extends GestureResult {
  long getTimestamp();

  PointF getOriginPoint();

  PointF getCurrentPoint();

  PointF getTargetPoint();
}
