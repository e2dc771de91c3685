/*
 * MultiTouchRecord for a failed pinch: the state is always Failed and getPoints returns null
 * rather than an empty array, so callers must check for null.
 */
package jp.co.sydatra.ebook.core.gesture;

import android.graphics.PointF;

class FailedResult implements MultiTouchRecord {
  final long timestamp;

  final PinchRecognizer owner;

  FailedResult(PinchRecognizer recognizer, long timestamp) {
    this.owner = recognizer;
    this.timestamp = timestamp;
  }

  @Override
  public GestureState getState() {
    return GestureState.Failed;
  }

  @Override
  public long getTimestamp() {
    return this.timestamp;
  }

  @Override
  public PointF[] getPoints() {
    return null;
  }

}
