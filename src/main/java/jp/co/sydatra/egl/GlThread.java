/*
 * Runs tasks on one HandlerThread: a call from that thread executes the task directly, while a
 * call from any other thread posts it and blocks until it finishes.
 */
package jp.co.sydatra.egl;

import android.os.Handler;
import android.os.HandlerThread;

class GlThread {
    private HandlerThread thread;
    private Handler handler;

    private static Object invokeBlocking(ThreadTask task, Handler handler) {
        return new BlockingCall(task, handler).awaitResult();
    }

    private static void postBlocking(VoidThreadTask task, Handler handler) {
        new BlockingVoidCall(task, handler).await();
    }

    public Object invoke(ThreadTaskBase task) {
        // Posting from the handler thread itself and then waiting would never return, hence the
        // direct call.
        return Thread.currentThread().equals(thread) ? task.call() : invokeBlocking(task, handler);
    }

    public void quit() {
        thread.getLooper().quit();
        try {
            // Waits for the thread to end; an interrupt throws unchecked and leaves the fields
            // set.
            thread.join();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        thread = null;
        handler = null;
    }

    public void runTask(VoidThreadTaskBase task) {
        if (Thread.currentThread().equals(thread)) {
            task.run();
        } else {
            postBlocking(task, handler);
        }
    }
}
