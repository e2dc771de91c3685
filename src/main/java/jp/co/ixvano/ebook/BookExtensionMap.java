/*
 * Maps book file extensions, dot included, to integer codes 1 through 7; a lookup must pass the
 * leading dot, so ".zip" gives 7 and "zip" gives null.
 */
package jp.co.ixvano.ebook;

import java.util.HashMap;

final class BookExtensionMap extends HashMap<String, Integer> {
    BookExtensionMap() {
        this.put(".zbf", Integer.valueOf(1));
        this.put(".book", Integer.valueOf(2));
        this.put(".hbc", Integer.valueOf(3));
        this.put(".bin", Integer.valueOf(4));
        this.put(".cmt", Integer.valueOf(5));
        this.put(".bex", Integer.valueOf(6));
        this.put(".zip", Integer.valueOf(7));
    }
}
