/*
 * TapEvent for a failed tap: the state is always Failed and getPoint returns null, so only the
 * timestamp carries information.
 */
package jp.co.sydatra.ebook.core.gesture;

import android.graphics.PointF;

class FailedRecord implements TapEvent {
  final long timestamp;

  final TapRecognizer owner;

  FailedRecord(TapRecognizer recognizer, long timestamp) {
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
  public PointF getPoint() {
    return null;
  }

}
