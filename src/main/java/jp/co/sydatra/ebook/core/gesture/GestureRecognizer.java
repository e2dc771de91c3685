/*
 * Base for recognizers: subclasses read touches in onEvent and call emitResult, and may override
 * shouldWaitFor, canRecognizeWith and onReset. While a dependency is set and the recognizer is not
 * finished, results are held in pendingResults; otherwise each goes to the dispatcher's onResult
 * and a DispatchEventTask is posted to the shared queue. The dispatcher later calls finish to
 * release held results or reset to drop them.
 */
package jp.co.sydatra.ebook.core.gesture;

import java.util.Collection;
import java.util.LinkedList;

public abstract class GestureRecognizer {
  private GestureDispatcher dispatcher;

  private final LinkedList pendingResults = new LinkedList();

  private GestureRecognizer dependency;

  /**
   * Set by finish and cleared by reset; while true, results skip the hold even when a dependency
   * is set.
   */
  private boolean ended;

  GestureListener listener;

  protected GestureRecognizer() {
    this(null);
  }

  protected GestureRecognizer(GestureListener listener) {
    this.listener = listener;
  }

  protected void onReset() {
  }

  void setDispatcher(GestureDispatcher dispatcher) {
    this.dispatcher = dispatcher;
  }

  protected void emitResult(GestureResult result) {
    if (this.dependency != null && !this.ended) {
      this.pendingResults.add(result);
    }
    else {
      if (this.dispatcher != null) {
        this.dispatcher.onResult(this, result);
      }

      // The dispatcher sees the result before the listener task is posted, so blocking and resets
      // happen first.
      DispatchEventTask task = new DispatchEventTask(this, result);
      GestureGlobals.defaultListener.post(task);
    }
  }

  public void setListener(GestureListener listener) {
    this.listener = listener;
  }

  protected void onEvent(TouchEvent event, Collection<TouchEvent> pointers) {
    // nop
  }

  protected boolean shouldWaitFor(GestureRecognizer recongizer) {
    return true;
  }

  GestureRecognizer getDependency() {
    return this.dependency;
  }

  public void setDependency(GestureRecognizer dependency) {
    this.dependency = dependency;
  }

  void handleEvent(TouchEvent event, Collection pointers) {
    this.onEvent(event, pointers);
  }

  /**
   * Drops held results without delivering them and calls onReset so the subclass returns to its
   * idle state.
   */
  void reset() {
    this.pendingResults.clear();
    this.ended = false;
    this.onReset();
  }

  protected boolean canRecognizeWith(GestureRecognizer recongizer) {
    return true;
  }

  void finish() {
    this.ended = true;

    // Held results are posted to the queue as copy tasks before the dispatcher sees any of them,
    // the reverse of emitResult's order.
    for (Object it : this.pendingResults) {
      Runnable action = new DispatchEventCopyTask(this, (GestureResult) it);
      GestureGlobals.defaultListener.post(action);
    }
    if (this.dispatcher != null) {
      for (Object it : this.pendingResults) {
        this.dispatcher.onResult(this, (GestureResult) it);
      }
    }

    this.pendingResults.clear();
  }

  boolean isWaitingFor(GestureRecognizer recongizer) {
    return shouldWaitFor(recongizer);
  }

  boolean checkRecognizeWith(GestureRecognizer recongizer) {
    return canRecognizeWith(recongizer);
  }
}
