package jp.co.ixvano.ebook;

/**
 * Download result code.
 */
public enum DownloadState {

    /**
     * a download is not fail.
     */
    NORMAL,

    /**
     * a download is pending.
     */
    PENDING,

    /**
     * a download is dropped.
     */
    DROP;
}
