/*
 * Orders download records by updateDate, oldest first. Both arguments must be DownloadRecords with
 * a non-null updateDate, or the cast or compareTo throws.
 */
package jp.co.ixvano.ebook;

import java.util.Comparator;

class DownloadRecordComparator implements Comparator {

    final DownloadService service;
    
    DownloadRecordComparator(final DownloadService service) {
        this.service = service;
    }
    
    @Override
    public int compare(Object object1, Object object2) {
        return compareByUpdateDate((DownloadRecord)object1, (DownloadRecord)object2);
    }

    public int compareByUpdateDate(final DownloadRecord item1, final DownloadRecord item2) {
        int result = item1.updateDate.compareTo(item2.updateDate);
        return result;
    }
}
