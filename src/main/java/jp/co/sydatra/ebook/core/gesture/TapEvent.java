package jp.co.sydatra.ebook.core.gesture;

import android.graphics.PointF;

/**
 * Tap result: the tap's start point.
 */
public interface TapEvent extends GestureResult {
  long getTimestamp();

  PointF getPoint();
}
