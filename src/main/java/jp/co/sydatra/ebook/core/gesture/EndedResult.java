/*
 * Fixed TapEvent that always reports GestureState.Ended, carrying the timestamp and tap point it
 * was built with.
 */
package jp.co.sydatra.ebook.core.gesture;

import android.graphics.PointF;

class EndedResult implements TapEvent {
  final TapRecognizer owner;

  final long timestamp;

  final PointF point;

  EndedResult(TapRecognizer recognizer, long timestamp, PointF point) {
    this.owner = recognizer;
    this.timestamp = timestamp;
    // The PointF is kept by reference, so later changes to it by the caller show through getPoint.
    this.point = point;
  }

  @Override
  public GestureState getState() {
    return GestureState.Ended;
  }

  @Override
  public long getTimestamp() {
    return this.timestamp;
  }

  @Override
  public PointF getPoint() {
    return this.point;
  }

}
