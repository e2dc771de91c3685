/*
 * Shared statics: a Handler bound to the main Looper and the queue to which recognizers post
 * result tasks.
 */
package jp.co.sydatra.ebook.core.gesture;

import android.os.Handler;
import android.os.Looper;

class GestureGlobals {
  public static final Handler handler = new Handler(Looper.getMainLooper());

  public static final MainThreadExecutor defaultListener = new MainThreadQueue();
}
