package jp.co.sydatra.ebook.core.gesture;

/**
 * Recognizer state: Possible until recognized, then Began, Changed and Ended; Failed when the touch
 * does not match.
 */
public enum GestureState {
  Possible, Began, Changed, Ended, Failed
}
