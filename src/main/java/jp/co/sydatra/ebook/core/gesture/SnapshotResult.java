/*
 * DoubleTapEvent carrying a chosen state and timestamp, with its points read live from the owning
 * DoubleTapRecognizer.
 */
package jp.co.sydatra.ebook.core.gesture;

import android.graphics.PointF;

class SnapshotResult implements DoubleTapEvent {
  final long timestamp;

  final GestureState state;

  final DoubleTapRecognizer owner;

  SnapshotResult(DoubleTapRecognizer recognizer, GestureState state,
                 long timestamp) {
    this.owner = recognizer;
    this.state = state;
    this.timestamp = timestamp;
  }

  @Override
  public GestureState getState() {
    return this.state;
  }

  @Override
  public long getTimestamp() {
    return this.timestamp;
  }

  /**
   * Returns the recognizer's own PointF fields rather than copies, so the values change if the
   * recognizer updates them after this event was made.
   */
  @Override
  public PointF getOriginPoint() {
    return this.owner.startPoint;
  }

  @Override
  public PointF getCurrentPoint() {
    return this.owner.delta;
  }

}
