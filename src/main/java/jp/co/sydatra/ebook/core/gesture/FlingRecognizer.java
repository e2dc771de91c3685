/*
 * Recognizes a fling: a single touch that lifts less than 500 ms after going down, having
 * travelled farther than minDistance at an average speed inside the velocity range. onEvent moves
 * a Possible state to Failed once a Move arrives more than 500 ms after the start, and on the Up
 * of the only remaining pointer it tests the stroke with isFling and, on success, calls
 * dispatchFling. dispatchFling fills the shared startPoint, deltaPoint and velocityPoint fields
 * and emits a SingleGestureRecord in the Ended state. Those PointF fields are reused, so the next
 * fling overwrites them. The Direction setting picks which axis counts.
 */
package jp.co.sydatra.ebook.core.gesture;

import android.graphics.PointF;
import android.view.ViewConfiguration;

import java.util.Collection;

import jp.co.sydatra.ebook.core.gesture.TouchEvent.TouchPoint;

public class FlingRecognizer extends GestureRecognizer {
  /**
   * Selects which axis isFling tests and which component constrainAxis keeps; Dual accepts either
   * axis.
   */
  public static enum Direction {
    HorizontalOnly, VerticalOnly, Dual
  }

  private GestureState state = GestureState.Possible;

  private Direction direction = Direction.Dual;

  /**
   * Distance, in touch-coordinate units, that the stroke must strictly exceed along a tested axis.
   */
  private float minDistance = 20;

  private int maxVelocity = Integer.MAX_VALUE;

  private int minVelocity = 0;

  final PointF startPoint = new PointF();

  final PointF deltaPoint = new PointF();

  final PointF velocityPoint = new PointF();

  /**
   * The velocity bounds come from ViewConfiguration and replace the field defaults;
   * setVelocityRange can override them later.
   */
  public FlingRecognizer() {
    minVelocity = ViewConfiguration.getMinimumFlingVelocity();
    maxVelocity = ViewConfiguration.getMaximumFlingVelocity();
  }

  private void dispatchFling(TouchEvent event, GestureState state) {
    TouchPoint point = event.getCurrent();
    TouchPoint start = event.getStart();
    TouchPoint last = event.getPrevious();

    long t0 = point.getTime();
    this.constrainAxis(point, start);

    this.startPoint.set(start.getX(), start.getY());

    // Velocity uses only the last step, previous sample to current, not the whole stroke: a 12 px
    // step over 8 ms gives 1000 * 12 / 8 = 1500 per second. A dt of zero, as when no newer time
    // was recorded, gives zero velocity instead of dividing by zero.
    long dt = t0 - last.getTime();
    if (dt > 0) {
      float sxx = point.getX() - last.getX();
      float syy = point.getY() - last.getY();

      float sx = 1000 * sxx / dt;
      float sy = 1000 * syy / dt;

      this.velocityPoint.set(sx, sy);
    }
    else {
      this.velocityPoint.set(0.0f, 0.0f);
    }

    this.emitResult(new SingleGestureRecord(this, state, t0));
  }

  /**
   * Measures the whole stroke from point1 (start) to point0 (end) as average speed per axis in
   * units per second, e.g. 120 px in 200 ms gives 600. Both velocity bounds are inclusive and the
   * distance check is strict. If dt0 were zero, float division yields infinity or NaN, every
   * comparison fails, and the result is false.
   */
  private final boolean isFling(TouchPoint point0, TouchPoint point1) {
    float dx = point0.getX() - point1.getX();
    float dy = point0.getY() - point1.getY();

    long dt0 = point0.getTime() - point1.getTime();
    float vx0 = Math.abs(1000 * dx / dt0);
    float vy0 = Math.abs(1000 * dy / dt0);

    switch (this.direction) {
    case HorizontalOnly:
      return (this.minVelocity <= vx0 && vx0 <= this.maxVelocity && Math
          .abs(dx) > this.minDistance);

    case VerticalOnly:
      return (this.minVelocity <= vy0 && vy0 <= this.maxVelocity && Math
          .abs(dy) > this.minDistance);

    case Dual:
      return ((this.minVelocity <= vx0 && vx0 <= this.maxVelocity && Math
          .abs(dx) > this.minDistance) || (this.minVelocity <= vy0
              && vy0 <= this.maxVelocity && Math.abs(dy) > this.minDistance));
    }

    return false;
  }

  /**
   * Writes the start-to-current displacement into deltaPoint, keeping one axis. In Dual mode the
   * larger component wins and a tie goes to horizontal, so dx=30, dy=-40 keeps (0, -40).
   */
  private final PointF constrainAxis(TouchPoint point, TouchPoint start) {
    float dx = point.getX() - start.getX();
    float dy = point.getY() - start.getY();

    switch (this.direction) {
    case HorizontalOnly:
      this.deltaPoint.set(dx, 0.0f);
      break;

    case VerticalOnly:
      this.deltaPoint.set(0.0f, dy);
      break;

    case Dual:
      if (Math.abs(dx) >= Math.abs(dy)) {
        this.deltaPoint.set(dx, 0.0f);
      }
      else {
        this.deltaPoint.set(0.0f, dy);
      }
      break;
    }

    return this.deltaPoint;
  }

  @Override
  protected void onReset() {
    this.state = GestureState.Possible;
  }

  public void setMinDistance(int value) {
    this.minDistance = value;
  }

  /**
   * Both bounds are used inclusively by isFling; nothing here checks that min is at most max.
   */
  public void setVelocityRange(int min, int max) {
    this.minVelocity = min;
    this.maxVelocity = max;
  }

  public void setDirection(Direction direction) {
    this.direction = direction;
  }

  @Override
  protected void onEvent(TouchEvent event, Collection pointers) {
    switch (event.getAction()) {
    case Move: {
      TouchPoint point = event.getCurrent();
      TouchPoint start = event.getStart();

      // Times are measured from the stroke's start sample; only a Possible state can fall to
      // Failed here, and it stays Failed until the next lift or a reset.
      long t0 = point.getTime();
      long t1 = start.getTime();
      if (this.state == GestureState.Possible) {
        // held too long to count as a fling
        if (t0 - t1 > 500) {
          this.state = GestureState.Failed;
        }
      }
      break;
    }

    case Up:
      // Acts only when this event is the sole pointer still tracked, so lifting one finger of a
      // multi-touch gesture is ignored.
      if (pointers.size() == 1 && pointers.contains(event)) {
        TouchPoint point = event.getCurrent();
        TouchPoint start = event.getStart();

        long t0 = point.getTime();
        long t1 = start.getTime();
        if (this.state == GestureState.Possible) {
          // Strictly under 500 ms here, while Move fails only above 500 ms, so a lift at exactly
          // 500 ms is still rejected.
          if (t0 - t1 < 500 && this.isFling(point, start)) {
            this.state = GestureState.Ended;
            this.dispatchFling(event, GestureState.Ended);
          }
        }
        else {
          // A Failed or Ended state returns to Possible on lift, so the next stroke starts fresh;
          // a Possible stroke that is not a fling leaves the state unchanged.
          this.state = GestureState.Possible;
        }
      }
      break;
    }
  }

  @Override
  protected boolean shouldWaitFor(GestureRecognizer recongizer) {
    if (recongizer instanceof PinchRecognizer) {
      return false;
    }

    return true;
  }
}
