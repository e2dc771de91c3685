/*
 * Runs a ThreadTask on a Handler's thread while the caller waits: awaitResult posts this object
 * and blocks on a one-count latch, which run opens after storing the result.
 */
package jp.co.sydatra.egl;

import android.os.Handler;

import java.util.concurrent.CountDownLatch;

final class BlockingCall implements Runnable {

    final ThreadTask task;
    final Handler handler;

    private Object result;
    private final CountDownLatch latch;

    BlockingCall(ThreadTask task, Handler handler) {
        this.task = task;
        this.handler = handler;
        this.latch = new CountDownLatch(1);
    }

    public Object awaitResult() {
        try
        {
            handler.post(this);
            latch.await();
            return result;
        }
        catch (InterruptedException ex)
        {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void run() {
        try {
            result = task.call();
        }
        finally {
            // Opened in finally so a throwing call still wakes the caller, who then gets null;
            // finish is skipped in that case.
            latch.countDown();
        }
        task.finish();
    }
}
