/*
 * Mutable state of one tracked pointer: start, previous and current samples of position, pressure
 * and time. The constructor sets all three samples to the first reading; each setter then shifts
 * the current value into previous before storing the new one, while start stays fixed. Recognizers
 * such as FlingRecognizer read these samples to measure the last step (previous to current) or the
 * whole stroke (start to current).
 */
package jp.co.sydatra.ebook.core.gesture;

class TouchEventImpl implements TouchEvent {
  private int id;

  private TouchAction action;

  private int pointerCount;

  private final TouchSample current = new TouchSample();

  private final TouchSample previous = new TouchSample();

  private final TouchSample start = new TouchSample();

  private boolean moved;

  public TouchEventImpl(int id, TouchAction action,
                               int pointerCount, float x, float y,
                               float pressure, long time) {
    this.id = id;
    this.action = action;
    this.pointerCount = pointerCount;

    this.start.x = x;
    this.previous.x = x;
    this.current.x = x;

    this.start.y = y;
    this.previous.y = y;
    this.current.y = y;

    this.start.pressure = pressure;
    this.previous.pressure = pressure;
    this.current.pressure = pressure;

    this.start.time = time;
    this.previous.time = time;
    this.current.time = time;

    // A new event begins with moved set to true.
    this.moved = true;
  }

  /* (non-Javadoc)
   * @see TouchEvent#getId()
   */
  @Override
  public int getId() {
    return this.id;
  }

  /**
   * Each field shifts on its own: after setX(10) then setX(20), previous.x is 10, and calling setX
   * without setY leaves previous y at an older reading, so a full update calls each setter once.
   */
  public void setX(float x) {
    this.previous.x = this.current.x;
    this.current.x = x;
  }

  /**
   * Setting the same time as before makes previous and current times equal, and FlingRecognizer
   * then reports zero velocity for that step.
   */
  public void setTime(long time) {
    this.previous.time = this.current.time;
    this.current.time = time;
  }

  public void setAction(TouchAction action) {
    this.action = action;
  }

  public void setMoved(boolean value) {
    this.moved = value;
  }

  /* (non-Javadoc)
   * @see TouchEvent#getAction()
   */
  @Override
  public TouchAction getAction() {
    return this.action;
  }

  public void setY(float y) {
    this.previous.y = this.current.y;
    this.current.y = y;
  }

  /* (non-Javadoc)
   * @see TouchEvent#getPointerCount()
   */
  @Override
  public int getPointerCount() {
    return this.pointerCount;
  }

  public void setPressure(float value) {
    this.previous.pressure = this.current.pressure;
    this.current.pressure = value;
  }

  /* (non-Javadoc)
   * @see TouchEvent#getCurrent()
   */
  @Override
  public TouchPoint getCurrent() {
    return this.current;
  }

  /* (non-Javadoc)
   * @see TouchEvent#getPrevious()
   */
  @Override
  public TouchPoint getPrevious() {
    return this.previous;
  }

  /* (non-Javadoc)
   * @see TouchEvent#getStart()
   */
  @Override
  public TouchPoint getStart() {
    return this.start;
  }

  /**
   * Returns only what setMoved last stored or the constructor's true; nothing here derives it from
   * the coordinates.
   */
  public boolean isMoved() {
    return this.moved;
  }
}
