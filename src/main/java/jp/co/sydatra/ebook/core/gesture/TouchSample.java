package jp.co.sydatra.ebook.core.gesture;

/**
 * Mutable sample of one pointer: position, pressure and time.
 */
class TouchSample implements TouchEvent.TouchPoint {
  float x;

  float y;

  float pressure;

  long time;

  @Override
  public float getX() {
    return x;
  }

  @Override
  public float getY() {
    return y;
  }

  @Override
  public float getPressure() {
    return pressure;
  }

  @Override
  public long getTime() {
    return time;
  }
}
