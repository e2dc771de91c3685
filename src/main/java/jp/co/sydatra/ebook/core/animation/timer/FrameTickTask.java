/*
 * Runnable posted to the handler; each run performs one FrameTimer tick.
 */
package jp.co.sydatra.ebook.core.animation.timer;

class FrameTickTask implements Runnable
{
    final FrameTimer timer;

    FrameTickTask(FrameTimer timer)
    {
        this.timer = timer;
    }

    @Override
    public void run()
    {
        timer.tick();
    }
}
