package jp.co.ixvano.ebook;

import java.util.Comparator;

/**
 * download record desc comparator.
 */
class DescendingComparator implements Comparator {

    final EbookModel owner;

    DescendingComparator(final EbookModel model) {
        this.owner = model;
    }

    @Override
    public int compare(final Object object1, final Object object2) {
        // Both arguments must be DownloadRecord2, or a ClassCastException is thrown.
        return compareByDate((DownloadRecord2) object1, (DownloadRecord2) object2);
    }

    /**
     * Orders entries by download date, newest first.
     *
     * @param entry1 first entry
     * @param entry2 second entry
     * @return -1, 0 or 1
     */
    public int compareByDate(final DownloadRecord2 entry1, final DownloadRecord2 entry2) {
        // Newer first. Equal dates return 0.
        return entry1.downloadDate > entry2.downloadDate ? -1
                : (entry1.downloadDate < entry2.downloadDate ? 1 : 0);
    }
}
