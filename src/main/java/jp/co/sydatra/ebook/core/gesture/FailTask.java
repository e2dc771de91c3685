/*
 * Runnable that moves its DoubleTapRecognizer into the Failed state and reports a timeout at the
 * stored timestamp.
 */
package jp.co.sydatra.ebook.core.gesture;

class FailTask implements Runnable {
  final long timestamp;

  final DoubleTapRecognizer owner;

  FailTask(DoubleTapRecognizer recognizer, long timestamp) {
    this.owner = recognizer;
    this.timestamp = timestamp;
  }

  @Override
  public void run() {
    // Withdraws the owner's failTask from the shared queue before marking the state Failed.
    GestureGlobals.defaultListener.cancel(this.owner.failTask);
    this.owner.state = GestureState.Failed;
    this.owner.emitTimeout(this.timestamp);
  }
}
