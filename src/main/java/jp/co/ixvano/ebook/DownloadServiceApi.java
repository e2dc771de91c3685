package jp.co.ixvano.ebook;

/**
 * What DownloadService's binder offers its clients.
 */
public interface DownloadServiceApi {

    /** True when a download task for this title and item exists. */
    boolean requestDownload(long titleId, String contentId) throws android.os.RemoteException;

    /** True while a task runs or waits. */
    boolean isRunning() throws android.os.RemoteException;
}
