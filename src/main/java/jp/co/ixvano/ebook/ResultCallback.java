package jp.co.ixvano.ebook;

import java.util.ArrayList;
import java.util.Map;

/**
 * View state callback interface.
 *
 */
public interface ResultCallback {

    /**
     * Notify that something was opened.
     */
    void onOpened();

    /**
     * Notify that a navigation occurred.
     */
    void onNavigated();

    /**
     * Notify that a refresh occurred.
     */
    void onRefresh();

    /**
     * Notify that the menu open.
     */
    void onMenuOpened();

    /**
     * Notify that a visibility changed.
     *
     * @param to flag value
     * @param from int value
     */
    void onVisibilityChanged(boolean to, int from);

    /**
     * Notify that a load started.
     */
    void onLoadStarted();

    /**
     * Notify that a count changed.
     *
     * @param failurePos int value
     */
    void onCountChanged(int failurePos);

    /**
     * Notify that data was updated.
     *
     * @param map data map
     */
    void onDataUpdated(Map map);

    /**
     * Notify that an error occurred.
     *
     * @param errorType error type
     */
    void onError(int errorType);

    /**
     * Notify that something was hidden.
     */
    void onHide();


    /**
     * Notify that a Book was loaded.
     *
     * @param book book
     * @param resumable resumable
     * @param view view
     */
    void onBookLoaded(ContentItem book, boolean resumable, boolean view);

    /**
     * Notify that a map was loaded.
     *
     * @param map loaded map
     */
    void onMapLoaded(Map map);

    /**
     * Notify that a list was loaded.
     *
     * @param data loaded list
     */
    void onListLoaded(ArrayList data);

    /**
     * Notify that an item was opened.
     *
     * @param position position
     * @param viewMode view mode
     * @param isDir is directory
     */
    void onItemOpened(long position, String viewMode, boolean isDir);

    /**
     * Notify that an item was selected.
     *
     * @param position position
     */
    void onItemSelected(long position);

    /**
     * Notify a request's state.
     *
     * @param reqId request id
     * @param result result
     * @param drainagePossible drainage possible
     */
    void onStatusChanged(int reqId, int result, boolean drainagePossible);

    /**
     * Notify a progress.
     *
     * @param progress loading progress
     */
    void onProgress(int progress);

    /**
     * Notify a server result.
     *
     * @param reqId request id
     * @param result result
     * @param content content
     * @param drainagePossible drainage possible
     */
    void onServerResult(int reqId, int result, Object content, boolean drainagePossible);
}
