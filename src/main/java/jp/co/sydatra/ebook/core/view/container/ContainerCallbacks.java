/*
 * Callback contract a container uses to report loading, scale, scroll bounds and offsets, the
 * visible index range, page changes, touch and fling steps, updates, and pause and resume to its
 * owner.
 */
package jp.co.sydatra.ebook.core.view.container;

/**
 * コンテナビューからの通知を受け取るコールバック。
 */
public interface ContainerCallbacks {

    /**
     * ContainerListener calls onLoaded when a page flip starts and onResume when it ends.
     */
    void onLoaded();
    void onScale(float scale);

    void onBoundsChanged(float scrollX, float scrollY, float offsetX, float offsetY);
    void onRangeChanged(int rangeBeg, int rangeEnd);

    void onPagesChanged(int[] pageIndex, int mode);

    /**
     * The touch and fling hooks return a boolean to the caller, unlike the other notifications,
     * which return nothing.
     */
    boolean onTouchDown(int start, float offsetX, float offsetY);
    boolean onTouchMove(int start, int offsetA, float offsetX, float offsetY);
    void onFinished();

    boolean onTouchUp(int start, float offsetX, float offsetY);
    boolean onFling(int start, int offsetA, float offsetX, float offsetY);

    void onUpdate();

    void onPause();
    void onResume();
}
