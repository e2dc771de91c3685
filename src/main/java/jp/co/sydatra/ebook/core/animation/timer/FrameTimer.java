/*
 * Produces a steady series of frame callbacks on an Android Handler. start posts the first tick
 * one interval ahead, and each tick reposts itself onto the next slot of a fixed grid measured
 * from the start time, then gives the listener the time since the previous tick. stop removes the
 * pending post, which ends the cycle, and start can begin it again.
 */
package jp.co.sydatra.ebook.core.animation.timer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class FrameTimer
{
    private long lastTickTime = 0;
    private long nextTickTime = 0;
    private long interval = 0;

    private final FrameListener listener;
    private final Handler handler;
    private final Runnable tickTask = new FrameTickTask(this);

    public FrameTimer(Handler handler, FrameListener listener)
    {
        this.handler = handler;
        this.listener = listener;
    }

    public FrameTimer(FrameListener listener)
    {
        // Uses the calling thread's Looper, so ticks run on the thread that built the timer.
        this(new Handler(Looper.myLooper()), listener);
    }

    final void tick()
    {
        final long interval = this.interval;
        final long currentTime = SystemClock.uptimeMillis();
        final long elapsedTime = currentTime - lastTickTime;
        // Steps past missed slots: with interval 16, nextTickTime 1000 and now 1040, the loop
        // tries 1016, 1032, then 1048 and posts at 1048, keeping the slots on the start grid. The
        // interval must be positive, since a zero step never gets past currentTime.
        long nextTime = nextTickTime + interval;

        // Skip ticks that have already been missed
        while (nextTime < currentTime)
        {
            nextTime += interval;
        }

        // Posting before notifying means a listener that calls stop from onFrame cancels this new
        // post.
        handler.postAtTime(tickTask, nextTime);

        nextTickTime = nextTime;
        lastTickTime = currentTime;

        listener.onFrame(elapsedTime);
    }

    public void stop()
    {
        handler.removeCallbacks(tickTask);
    }

    public void start(long interval)
    {
        // Both times restart from now, so the first elapsed value is about one interval.
        nextTickTime = lastTickTime = SystemClock.uptimeMillis();
        this.interval = interval;

        long firstTime = nextTickTime + interval;
        // Clears any pending tick first, so restarting while running leaves only one post.
        handler.removeCallbacks(tickTask);
        handler.postAtTime(tickTask, firstTime);
    }
}
