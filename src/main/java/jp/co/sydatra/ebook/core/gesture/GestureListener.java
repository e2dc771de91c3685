package jp.co.sydatra.ebook.core.gesture;

/**
 * Receives a recognizer's results on the main thread.
 */
public interface GestureListener {
  void onGesture(GestureRecognizer recognizer, GestureResult result);
}
