/*
 * Node of a circular doubly linked list; the no-argument form builds an empty sentinel that links
 * to itself.
 */
package jp.co.sydatra.ebook.core.animation.timer;

class CallbackNode
{
    public final Object value;
    public CallbackNode prev, next;

    public CallbackNode()
    {
        value = null;
        prev = this;
        next = this;
    }

    public CallbackNode(Object value, CallbackNode prev, CallbackNode next)
    {
        this.value = value;
        this.prev = prev;
        this.next = next;
    }
}
