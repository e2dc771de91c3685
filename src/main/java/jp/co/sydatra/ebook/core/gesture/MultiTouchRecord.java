package jp.co.sydatra.ebook.core.gesture;

import android.graphics.PointF;

/**
 * Pinch result: the two pointers' current positions.
 */
public interface MultiTouchRecord extends GestureResult {
  long getTimestamp();

  PointF[] getPoints();
}
