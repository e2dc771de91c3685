/*
 * Forwards each timer frame to its owning CallbackDispatcher, which passes the elapsed time on to
 * every registered listener.
 */
package jp.co.sydatra.ebook.core.animation.timer;

class DispatcherAdapter implements FrameListener
{
    final CallbackDispatcher owner;

    DispatcherAdapter(CallbackDispatcher owner)
    {
        this.owner = owner;
    }

    @Override
    public void onFrame(long elapsedTime)
    {
        owner.dispatchFrame(elapsedTime);
    }
}
