package jp.co.sydatra.ebook.core.gesture;

import android.graphics.PointF;

/**
 * Swipe after a second tap: start point and movement from it.
 */
public interface DoubleTapEvent extends GestureResult {
  long getTimestamp();

  PointF getOriginPoint();

  PointF getCurrentPoint();
}
