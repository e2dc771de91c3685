/*
 * DragEvent that always reports GestureState.Failed for a PanRecognizer, keeping only the
 * timestamp and the origin point.
 */
package jp.co.sydatra.ebook.core.gesture;

import android.graphics.PointF;

class FailedPointResult implements DragEvent {
  final long timestamp;

  final PointF point;

  final PanRecognizer owner;

  FailedPointResult(PanRecognizer recognizer, long timestamp, PointF point) {
    this.owner = recognizer;
    this.timestamp = timestamp;
    this.point = point;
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
  public PointF getOriginPoint() {
    return this.point;
  }

  /**
   * A failed drag has no current or target point, so both of these getters return null and callers
   * must check for it.
   */
  @Override
  public PointF getCurrentPoint() {
    return null;
  }

  @Override
  public PointF getTargetPoint() {
    return null;
  }
}
