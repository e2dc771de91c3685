/*
 * Ties one FrameListener to a single dispatcher shared by all registrations. The started flag
 * turns repeated start or stop calls into no-ops, so a second start before stop adds nothing.
 */
package jp.co.sydatra.ebook.core.animation.timer;

public class CallbackRegistration
{
    private static final CallbackDispatcher dispatcher = new CallbackDispatcher();

    private FrameListener listener;
    private boolean started = false;

    public CallbackRegistration(FrameListener listener)
    {
        this.listener = listener;
    }

    public void start()
    {
        if (!started)
        {
            started = true;
            dispatcher.addListener(listener);
        }
    }

    public void startAtFront()
    {
        if (!started)
        {
            started = true;
            dispatcher.addListenerAtFront(listener);
        }
    }

    public void stop()
    {
        if (started)
        {
            started = false;
            dispatcher.removeListener(listener);
        }
    }
}
