/*
 * Sorts content items so that those of contents type 1 come after all other items.
 */
package jp.co.ixvano.ebook;

import java.util.Comparator;

class TitleComparator implements Comparator {
    final ContentListAdapter owner;

    TitleComparator(final ContentListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public int compare(final Object lhs, final Object rhs) {
        return this.compare((ContentItem)lhs, (ContentItem)rhs);
    }

    // Items of contents type 1 go last, ordered by descending content id
    public int compare(final ContentItem item1, final ContentItem item2) {
        int result = 0;
        if (item1.contentsType != 1) {
            // Two items that are both not type 1 compare equal, so a stable sort keeps their
            // order; type 1 pairs use reversed contentId string order, so "10" sorts before "09",
            // and "9" before "10".
            result = item2.contentsType != 1 ? 0 : -1;
        }
        else if (item2.contentsType == 1) {
            result = item2.contentId.compareTo(item1.contentId);
        }
        else {
            result = 1;
        }
        return result;
    }
}
