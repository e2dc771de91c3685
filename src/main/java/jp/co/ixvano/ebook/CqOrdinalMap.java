/*
 * Maps each DownloadState to a small positive number for switch dispatch, built once when the
 * class loads. With the enum order NORMAL, PENDING, DROP the array holds 3, 2, 1.
 */
package jp.co.ixvano.ebook;

/**
 * DownloadState ordinal mapping.
 */
class CqOrdinalMap {

    /*
     * これらの値は1から始まらなければならない。0を指定するとデフォルト値とみなされる。
     */
    static final int[] $SwitchMap$jp$co$ixvano$ebook$DownloadState =
            new int[DownloadState.values().length];

    static {
        // A constant absent at run time throws NoSuchFieldError here; catching it leaves that slot
        // at 0 and lets the remaining entries still be set.
        try {
            $SwitchMap$jp$co$ixvano$ebook$DownloadState[DownloadState.DROP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            // constant missing at runtime
        }
        try {
            $SwitchMap$jp$co$ixvano$ebook$DownloadState[DownloadState.PENDING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            // constant missing at runtime
        }
        try {
            $SwitchMap$jp$co$ixvano$ebook$DownloadState[DownloadState.NORMAL.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            // constant missing at runtime
        }
    }
}
