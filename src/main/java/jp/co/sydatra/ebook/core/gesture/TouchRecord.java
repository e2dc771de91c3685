package jp.co.sydatra.ebook.core.gesture;

import android.graphics.PointF;

/**
 * Press-and-hold drag result: the press point and the translation since the hold.
 */
public interface TouchRecord extends GestureResult {
  long getTime();

  PointF getStart();

  PointF getEnd();
}
