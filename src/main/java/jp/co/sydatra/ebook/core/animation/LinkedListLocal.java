/*
 * Gives each thread its own LinkedList, drawn from the shared pool on that thread's first get.
 */
package jp.co.sydatra.ebook.core.animation;

import java.util.LinkedList;

final class LinkedListLocal extends ThreadLocal
{
    protected LinkedList acquireList()
    {
        return LinkedListPool.acquire();
    }

    @Override
    protected Object initialValue()
    {
        return acquireList();
    }
}
