/*
 * Plain holder tying a TouchEvent to a Runnable and an integer index.
 */
package jp.co.sydatra.ebook.core.gesture;

class PendingEvent {
  TouchEvent event;

  Runnable action;

  int index;
}
