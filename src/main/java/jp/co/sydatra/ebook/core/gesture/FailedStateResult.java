/*
 * DoubleTapEvent for a failed double tap, always in the Failed state and carrying only a
 * timestamp.
 */
package jp.co.sydatra.ebook.core.gesture;

import android.graphics.PointF;

class FailedStateResult implements DoubleTapEvent {
  final long timestamp;

  final DoubleTapRecognizer owner;

  FailedStateResult(DoubleTapRecognizer recognizer, long timestamp) {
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

  /**
   * Both point getters return null, unlike SnapshotResult, which returns the recognizer's live
   * points.
   */
  @Override
  public PointF getOriginPoint() {
    return null;
  }

  @Override
  public PointF getCurrentPoint() {
    return null;
  }

}
