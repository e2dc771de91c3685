/*
 * Keeps a shared stock of LinkedList objects: acquire takes a pooled list, or makes a new one when
 * the stock is empty, and release drains a list and offers it back.
 */
package jp.co.sydatra.ebook.core.animation;

import java.util.LinkedList;

final class LinkedListPool
{
    private static final LinkedList pool = new LinkedList();

    public static LinkedList acquire()
    {
        synchronized (pool)
        {
            LinkedList list;

            if (pool.isEmpty())
            {
                list = new LinkedList();
            }
            else
            {
                list = (LinkedList)pool.poll();
            }

            return list;
        }
    }

    @SuppressWarnings("unchecked")
    public static void release(LinkedList list)
    {
        // Recycle every pending transaction before returning the list to the pool
        while (!list.isEmpty())
        {
            Transaction transaction = (Transaction)list.remove();
            transaction.recycle();
        }

        // The drain runs outside the lock because it works on the passed list, not on the shared
        // pool.
        synchronized (pool)
        {
            pool.offer(list);
        }
    }
}
