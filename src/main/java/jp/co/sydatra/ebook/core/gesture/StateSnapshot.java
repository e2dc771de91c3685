/*
 * DragEvent for a PanRecognizer with a chosen state, a stored current point, and origin and target
 * points read from the recognizer.
 */
package jp.co.sydatra.ebook.core.gesture;

import android.graphics.PointF;

class StateSnapshot implements DragEvent {
  final long timestamp;

  final GestureState state;

  final PointF point;

  final PanRecognizer owner;

  StateSnapshot(PanRecognizer recognizer, GestureState state, long timestamp,
                PointF point) {
    this.owner = recognizer;
    this.state = state;
    this.timestamp = timestamp;
    this.point = point;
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
   * Origin is the owner's lastPoint and target is its velocity field, both read at call time, so
   * they can differ from the values held when the event was created.
   */
  @Override
  public PointF getOriginPoint() {
    return this.owner.lastPoint;
  }

  @Override
  public PointF getCurrentPoint() {
    return this.point;
  }

  @Override
  public PointF getTargetPoint() {
    return this.owner.velocity;
  }
}
