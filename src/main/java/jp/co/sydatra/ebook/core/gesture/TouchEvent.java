package jp.co.sydatra.ebook.core.gesture;

/**
 * One pointer's touch: its action and its start, previous and current samples. getPointerCount is
 * the tap count of the touch (1, or one more than a nearby recent lift).
 */
public interface TouchEvent {
  enum TouchAction {
    Down, Move, Up, Cancel
  }

  interface TouchPoint {
    float getX();

    float getY();

    float getPressure();

    long getTime();
  }

  int getId();

  TouchAction getAction();

  int getPointerCount();

  TouchPoint getCurrent();

  TouchPoint getPrevious();

  TouchPoint getStart();
}
