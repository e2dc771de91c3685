package jp.co.sydatra.animation;

import android.util.Pair;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

// Utility class to perform value change notifications in scheduled time.
public class DeferredNotifier {

    private static final ThreadLocal currentQueue = new ThreadLocal(); // ThreadLocal<NotifierNode>
    private static final Runnable flushTask = new FlushTask();
    /**
     * Fair mode, so waiting threads take the lock in arrival order.
     */
    private static final ReentrantReadWriteLock lock = new ReentrantReadWriteLock(true);
    private static final ReentrantReadWriteLock.ReadLock readLock = lock.readLock();
    private static final ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();

    // Delivers the pending changes of this thread's current notifier, then moves on to its parent.
    public static void flush() {
        // Each thread has its own chain; null means nothing is queued for this thread.
        NotifierNode node = (NotifierNode) currentQueue.get();
        if (node == null) {
            return;
        }
        DeferredNotifier.acquireReadLock();
        try {
            // LinkedHashMap keeps first-registration order; re-registering a key replaces the
            // value but keeps its place.
            for (Map.Entry<Pair, Pair> e : ((LinkedHashMap<Pair, Pair>) node.head.pending).entrySet()) {
                Pair heripal0 = e.getValue();
                ValueListener obj = (ValueListener) heripal0.first;
                Pair heripal1 = e.getKey();
                // Only the String key is passed on; the observed object in the pair is not.
                String key = (String) heripal1.second;
                obj.onValueChanged(key, heripal0.second);
            }
        } finally {
            DeferredNotifier.releaseReadLock();
        }
        // Reached only if every listener returned; if one throws, this notifier stays at the head.
        node.head = node.head.parent;
        if (node.head == null) {
            // Drops the thread's entry once the chain is empty, so the next flush returns at once.
            currentQueue.remove();
        }
    }

    public static void acquireReadLock() {
        readLock.lock();
    }

    public static void releaseReadLock() {
        readLock.unlock();
    }

    private DeferredNotifier parent;
    private LinkedHashMap pending; // LinkedHashMap<Pair<Object, String>, Pair<ValueListener, Object>>

    public DeferredNotifier() {
        pending = new LinkedHashMap(); // <Pair<Object, String>, Pair<ValueListener, Object>>
    }

    // Queues a value change notification; a later one for the same
    // object and key replaces the earlier value.
    public void register(Object observed, String key,
                         ValueListener observer, Object newValue) {
        // The observed object and key together form the map key, compared with equals.
        pending.put(new Pair<Object, String>(observed, key),
                new Pair<Object, Object>(observer, newValue));
    }

}
