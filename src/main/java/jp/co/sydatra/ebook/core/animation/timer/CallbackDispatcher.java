/*
 * Fans the ticks of one FrameTimer out to a set of frame listeners kept in a circular doubly
 * linked list, with the callbacks node as sentinel. Each tick reaches dispatchFrame through the
 * adapter, which passes the elapsed time to the listeners in list order. Adding to an empty list
 * starts the timer, and a removal that empties the list stops it.
 */
package jp.co.sydatra.ebook.core.animation.timer;

public class CallbackDispatcher
{
    /**
     * Built with an adapter back to this object, so every tick of this timer lands in
     * dispatchFrame.
     */
    private FrameTimer timer = new FrameTimer(new DispatcherAdapter(this));
    /**
     * Sentinel node with no listener; the list is empty when its next points back to itself.
     */
    private CallbackNode callbacks = new CallbackNode();

    void dispatchFrame(long elapsed)
    {
        // Walks from the sentinel's next around to the sentinel. An unlinked node keeps its own
        // next pointer, so a listener that removes itself mid-walk still lets the loop reach the
        // node after it.
        for (CallbackNode node = callbacks.next; node != callbacks; node = node.next)
        {
            FrameListener listener = (FrameListener)node.value;
            listener.onFrame(elapsed);
        }
    }

    private static void linkAtTail(CallbackNode sentinel, Object node)
    {
        // Inserts right after the sentinel, so dispatchFrame reaches this listener before all
        // those already linked.
        CallbackNode item = new CallbackNode(node, sentinel, sentinel.next);
        sentinel.next.prev = item;
        sentinel.next = item;
    }

    private static void linkAtHead(CallbackNode sentinel, Object node)
    {
        // Inserts right before the sentinel, so dispatchFrame reaches this listener after all
        // those already linked.
        CallbackNode item = new CallbackNode(node, sentinel.prev, sentinel);
        sentinel.prev.next = item;
        sentinel.prev = item;
    }

    private static boolean unlinkNode(CallbackNode root, Object node)
    {
        boolean result;

        CallbackNode item = findNode(root, node);

        if (item != null)
        {
            item.prev.next = item.next;
            item.next.prev = item.prev;
            result = true;
        }
        else
        {
            result = false;
        }

        return result;
    }

    private static CallbackNode findNode(CallbackNode root, Object node)
    {
        CallbackNode result = null;
        CallbackNode current = root.next;

        while (current != root)
        {
            // Matches by identity, not equals, and returns the first match walking forward; a
            // listener added twice needs two removals.
            if (current.value == node)
            {
                result = current;
                break;
            }

            current = current.next;
        }

        return result;
    }

    public void addListener(FrameListener listener)
    {
        // The timer only runs while at least one listener is registered
        if (callbacks.next == callbacks)
        {
            // Integer division gives a 16 ms period, about 60 frames per second.
            timer.start(1000 / 60);
        }

        linkAtTail(callbacks, listener);
    }

    public void addListenerAtFront(FrameListener listener)
    {
        if (callbacks.next == callbacks)
        {
            timer.start(1000 / 60);
        }

        linkAtHead(callbacks, listener);
    }

    public void removeListener(FrameListener listener)
    {
        // Removing a listener that was never added returns false and leaves the timer running.
        boolean removed = unlinkNode(callbacks, listener);

        if (removed)
        {
            // After a successful unlink, prev pointing back to the sentinel means the list is now
            // empty.
            if (callbacks.prev == callbacks)
            {
                timer.stop();
            }
        }
    }
}
