/*
 * Contract for a queue of ContentItem downloads: adding, removing, listing, clearing, and
 * receiving each download's server result.
 */
package jp.co.ixvano.ebook.api;

import java.util.ArrayList;

import jp.co.ixvano.ebook.ContentItem;

public interface DownloadQueue {
    public void addDownload(ContentItem _book);
    public void removeDownload(ContentItem item);
    public ArrayList getDownloads();
    public void onDownloadResult(
            ContentItem _book, ServerTask _task, ServerResult _result);
    public void clearDownloads();
}
