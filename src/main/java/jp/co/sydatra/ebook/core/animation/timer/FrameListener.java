/*
 * Callback run once per timer frame with the time since the previous frame.
 */
package jp.co.sydatra.ebook.core.animation.timer;

public interface FrameListener
{
    void onFrame(long elapsedTime);
}
