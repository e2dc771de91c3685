/*
 * Runnable that, when run, asks its TapRecognizer to cancel the tap at the stored index, passing
 * along the stored timestamp.
 */
package jp.co.sydatra.ebook.core.gesture;

class DispatchTask implements Runnable {
  final long timestamp;

  final int tapIx;

  final TapRecognizer owner;

  DispatchTask(TapRecognizer recognizer, int tapIx, long timestamp) {
    this.owner = recognizer;
    this.tapIx = tapIx;
    this.timestamp = timestamp;
  }

  @Override
  public void run() {
    this.owner.cancelTap(this.tapIx, this.timestamp);
  }
}
