package jp.co.sydatra.ebook.core.gesture;

/**
 * A result a recognizer emits; each recognizer adds its own points and time.
 */
public interface GestureResult {
  GestureState getState();
}
