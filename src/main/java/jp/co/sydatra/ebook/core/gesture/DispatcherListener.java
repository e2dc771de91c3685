package jp.co.sydatra.ebook.core.gesture;

import java.util.Collection;

/**
 * Receives each changed pointer tracker from GestureDispatcher2 with all current trackers.
 */
public interface DispatcherListener {
  void onJobResult(TouchEvent event, Collection trackers);
}
