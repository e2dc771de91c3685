/*
 * Posts a VoidThreadTask to a Handler's thread and blocks the caller until run has executed it,
 * using a one-count latch that is opened in finally.
 */
package jp.co.sydatra.egl;

import android.os.Handler;

import java.util.concurrent.CountDownLatch;

final class BlockingVoidCall implements Runnable {

    final VoidThreadTask task;
    final Handler handler;
    private final CountDownLatch latch;

    BlockingVoidCall(VoidThreadTask task, Handler handler) {
        this.task = task;
        this.handler = handler;
        this.latch = new CountDownLatch(1);
    }

    public void await() {
        try
        {
            handler.post(this);
            latch.await();
        }
        catch (InterruptedException ex)
        {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void run() {
        try {
            task.run();
        }
        finally {
            // A throwing run still wakes the waiting caller, but finish is then skipped.
            latch.countDown();
        }
        task.finish();
    }
}
