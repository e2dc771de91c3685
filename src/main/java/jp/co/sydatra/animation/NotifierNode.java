/*
 * Holds a thread's current DeferredNotifier, which flush advances to its parent.
 */
package jp.co.sydatra.animation;

class NotifierNode {
    public DeferredNotifier head;

    private NotifierNode() {}
}
