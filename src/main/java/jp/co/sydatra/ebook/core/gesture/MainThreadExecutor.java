package jp.co.sydatra.ebook.core.gesture;

/**
 * Queue of tasks run on the main thread.
 */
public interface MainThreadExecutor {
  void drain();

  void post(Runnable task);

  void schedule(Runnable task, long uptimeMillis);

  void cancel(Runnable task);
}
