/*
 * Runnable that, when run, asks its GestureDispatcher2 to remove the given DelayedAction through
 * removeRecent.
 */
package jp.co.sydatra.ebook.core.gesture;

class ProcessTask implements Runnable {
  final GestureDispatcher2 owner;

  final DelayedAction item;

  ProcessTask(GestureDispatcher2 owner, DelayedAction action) {
    this.owner = owner;
    this.item = action;
  }

  @Override
  public void run() {
    this.owner.removeRecent(this.item);
  }
}
