package jp.co.sydatra.ebook.core.gesture;

/**
 * Lets the owner of a dispatcher keep a pair of recognizers running together: true keeps the
 * dispatcher from resetting the other one when the first begins.
 */
public interface RecognizerListener {
  boolean isBlocked(GestureRecognizer recognizer, GestureRecognizer other);
}
