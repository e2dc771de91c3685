/*
 * Keeps registered recognizers in registration order, each paired with an ObserverRegistry of the
 * recognizers currently blocking it, and routes touches and results between them. dispatch hands
 * each touch only to recognizers whose observer set is empty, then drains the shared queue.
 * onResult reacts to a recognizer's result: on Began it blocks and resets the others it may be
 * recognized alongside, and on Failed or Ended it lifts that blocking and then either finishes or
 * resets recognizers that name it as their dependency. register links each recognizer back here
 * through setDispatcher.
 */
package jp.co.sydatra.ebook.core.gesture;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class GestureDispatcher {
  private RecognizerListener listener;

  /**
   * Built as a LinkedHashMap so iteration follows registration order, which fixes the order in
   * which recognizers see touches and results.
   */
  private final HashMap<GestureRecognizer, ObserverRegistry> states = new LinkedHashMap<GestureRecognizer, ObserverRegistry>();

  public GestureDispatcher() {
    this(null);
  }

  public GestureDispatcher(RecognizerListener listener) {
    this.listener = listener;
  }

  public void setListener(RecognizerListener listener) {
    this.listener = listener;
  }

  /**
   * Registering the same recognizer again replaces its observer set with an empty one, which
   * unblocks it.
   */
  public void register(GestureRecognizer recognizer) {
    this.states.put(recognizer, new ObserverRegistry());
    recognizer.setDispatcher(this);
  }

  /**
   * Results from recognizers never registered here are ignored.
   */
  void onResult(GestureRecognizer recognizer, GestureResult result) {
    if (this.states.get(recognizer) != null) {
      GestureState state = result.getState();
      switch (state) {
      case Began:
        // With a listener set, a pair is left alone when listener.isBlocked returns true in either
        // order; otherwise the same blocking rule applies without that check.
        if (this.listener != null) {
          for (Map.Entry<GestureRecognizer, ObserverRegistry> entry : this.states
              .entrySet()) {
            GestureRecognizer topRecognizer = entry.getKey();
            if (topRecognizer != recognizer
                && recognizer.isWaitingFor(topRecognizer)
                && topRecognizer.checkRecognizeWith(recognizer)) {
              if (!this.listener.isBlocked(topRecognizer, recognizer)
                  && !this.listener.isBlocked(recognizer, topRecognizer)) {
                ObserverRegistry observer = entry.getValue();
                observer.observers.add(recognizer);
                // Reset clears the blocked recognizer's held results and calls its onReset, so its
                // gesture in progress is dropped.
                topRecognizer.reset();
              }
            }
          }
        }
        else {
          for (Map.Entry<GestureRecognizer, ObserverRegistry> entry : this.states
              .entrySet()) {
            GestureRecognizer topRecognizer = entry.getKey();
            if (topRecognizer != recognizer
                && recognizer.isWaitingFor(topRecognizer)
                && topRecognizer.checkRecognizeWith(recognizer)) {
              ObserverRegistry observer = entry.getValue();
              observer.observers.add(recognizer);
              topRecognizer.reset();
            }
          }
        }
        break;

      // Failure unblocks every recognizer waiting on this one and finishes its dependents,
      // releasing the results they held; finish calls onResult again for each, so this method can
      // re-enter itself.
      case Failed:
        for (Map.Entry<GestureRecognizer, ObserverRegistry> entry : this.states
            .entrySet()) {
          ObserverRegistry observer = entry.getValue();
          observer.observers.remove(recognizer);
          GestureRecognizer topRecognizer = entry.getKey();
          if (topRecognizer.getDependency() == recognizer) {
            topRecognizer.finish();
          }
        }
        // The failed recognizer is reset only after its dependents have been handled.
        recognizer.reset();
        break;

      // Ending also unblocks waiters, but dependents are reset, so their held results are
      // discarded instead of delivered.
      case Ended:
        for (Map.Entry<GestureRecognizer, ObserverRegistry> entry : this.states
            .entrySet()) {
          ObserverRegistry observer = entry.getValue();
          observer.observers.remove(recognizer);
          GestureRecognizer topRecognizer = entry.getKey();
          if (topRecognizer.getDependency() == recognizer) {
            topRecognizer.reset();
          }
        }
        recognizer.reset();
        break;

      }
    }
  }

  public void dispatch(TouchEvent event, Collection pointers) {
    for (Map.Entry<GestureRecognizer, ObserverRegistry> entry : this.states
        .entrySet()) {
      ObserverRegistry observer = entry.getValue();
      // A recognizer with any observer is blocked and does not see this touch at all.
      if (observer.observers.isEmpty()) {
        GestureRecognizer recognizer = entry.getKey();
        recognizer.handleEvent(event, pointers);
      }
    }

    // Called once, after every unblocked recognizer has handled the touch.
    GestureGlobals.defaultListener.drain();
  }
}
