/*
 * Plain holder pairing a Runnable with a position and an integer id.
 */
package jp.co.sydatra.ebook.core.gesture;

class DelayedAction {
  public Runnable action;

  public float x;

  public float y;

  public int id;
}
