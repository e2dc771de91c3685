/*
 * Orders map entries by their String keys in descending natural order; the raw compare casts both
 * arguments to Map.Entry with String keys.
 */
package jp.co.ixvano.ebook;

import java.util.Comparator;
import java.util.Map;

final class ReverseKeyComparator implements Comparator {
    ReverseKeyComparator() {
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compare((Map.Entry<String, ?>)lhs, (Map.Entry<String, ?>)rhs);
    }

    public int compare(Map.Entry<String, ?> lhs, Map.Entry<String, ?> rhs) {
        // Swapping the operands reverses the order, so keys "a" and "b" sort as b before a.
        return rhs.getKey().compareTo(lhs.getKey());
    }
}
