/*
 * Null-object implementation of ViewContainer: every method either does nothing or returns a fixed
 * neutral value, so callers can use the container without checking for its absence. Its only state
 * is one ScrollLayer made with the instance, so the layer accessor hands back the same object on
 * every call.
 */
package jp.co.sydatra.ebook.core.view.container;

import android.graphics.PointF;

import jp.co.sydatra.ebook.core.gesture.DoubleTapEvent;
import jp.co.sydatra.ebook.core.gesture.DoubleTapRecognizer;
import jp.co.sydatra.ebook.core.gesture.DragEvent;
import jp.co.sydatra.ebook.core.gesture.DragRecognizer;
import jp.co.sydatra.ebook.core.gesture.FlingEvent;
import jp.co.sydatra.ebook.core.gesture.FlingRecognizer;
import jp.co.sydatra.ebook.core.gesture.MultiTouchRecord;
import jp.co.sydatra.ebook.core.gesture.PanRecognizer;
import jp.co.sydatra.ebook.core.gesture.PinchRecognizer;
import jp.co.sydatra.ebook.core.gesture.TapEvent;
import jp.co.sydatra.ebook.core.gesture.TapRecognizer;
import jp.co.sydatra.ebook.core.gesture.TouchRecord;
import jp.co.sydatra.ebook.core.view.layer.PageRenderer;
import jp.co.sydatra.ebook.core.view.layer.ScrollLayer;
import jp.co.sydatra.ebook.core.view.spread.SpreadLayout;

/**
 * The container a page view holds before its first setBookForm: it shows no pages, handles no
 * gesture (every handler returns 0, so the page view's own handling runs) and finds no page.
 */
public class DefaultViewContainer implements ViewContainer {

    /**
     * Created with the instance and final, so getScrollLayer never returns null and always returns
     * this same layer; no other method here moves or changes it.
     */
    private final ScrollLayer layer = new ScrollLayer();

    @Override
    public int handleFling(FlingRecognizer flingRecognizer, FlingEvent touchEvent) {
        return 0;
    }

    @Override
    public int handleDrag(DragRecognizer dragRecognizer, TouchRecord touchRecord) {
        return 0;
    }

    @Override
    public int handlePinch(PinchRecognizer pinchRecognizer, MultiTouchRecord multiTouchRecord) {
        return 0;
    }

    @Override
    public int handlePan(PanRecognizer panRecognizer, DragEvent dragEvent) {
        return 0;
    }

    @Override
    public int handleDoubleTap(DoubleTapRecognizer doubleTapRecognizer, DoubleTapEvent swipeEvent) {
        return 0;
    }

    @Override
    public int handleTap(TapRecognizer tapRecognizer, TapEvent flingEvent) {
        return 0;
    }

    @Override
    public void setOrigin(PointF origin) {
    }

    @Override
    public boolean setLoop(boolean flg) {
        return false;
    }

    @Override
    public void startAnimation() {
    }

    @Override
    public void setLayout(SpreadLayout pageContainer) {
    }

    @Override
    public void setScale(float scale) {
    }

    @Override
    public float getScale() {
        // A scale of 1.0 reads as unzoomed, and no setter changes it because setScale ignores its
        // argument.
        return 1.0f;
    }

    @Override
    public void setOffset(float x, float y) {
    }

    @Override
    public void setRange(int right, int left) {
    }

    @Override
    public void layout() {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void invalidate() {
    }

    @Override
    public void updateLayout() {
    }

    @Override
    public void updateBounds() {
    }

    @Override
    public void release() {
    }

    @Override
    public void restore() {
    }

    @Override
    public void close() {
    }

    @Override
    public boolean isReady() {
        // Stays false for the life of this object, since nothing here ever loads a book.
        return false;
    }

    @Override
    public void snap() {
    }

    @Override
    public ScrollLayer getScrollLayer() {
        return layer;
    }

    @Override
    public void finishDrag() {
    }

    @Override
    public void setAnimated(boolean animated) {
    }

    @Override
    public int[] getVisiblePages() {
        // Returns null rather than an empty array, so callers that read the visible pages must
        // handle null.
        return null;
    }

    @Override
    public int getCurrentPage() {
        // Reports index 0 even though no page exists; canShowPage and findPageAt are the calls
        // that show there is nothing to display.
        return 0;
    }

    @Override
    public int handleFlingEvent(TapRecognizer tapRecognizer, TapEvent flingEvent) {
        // Like the other gesture handlers, returns 0 so the tap is not consumed here.
        return 0;
    }

    @Override
    public void setPageIndex(int index) {
    }

    @Override
    public ContainerCallbacks getCallbacks() {
        // No ContainerCallbacks are ever held, so nothing set up elsewhere is notified through
        // this container.
        return null;
    }

    @Override
    public void setInteractive(boolean enabled) {
    }

    @Override
    public int findPageAt(PointF pos) {
        // -1 means no page lies under the given point, for any point.
        return -1;
    }

    @Override
    public PageRenderer addPageView(int index) {
        // No page view is created, so the caller gets null instead of a PageRenderer.
        return null;
    }

    @Override
    public int getCurrentPageIndex() {
        return 0;
    }

    @Override
    public void removePage(int index) {
    }

    @Override
    public boolean setScrollable(boolean enabled) {
        return false;
    }

    @Override
    public boolean canShowPage(int index) {
        // False for every index, negative or out of range included.
        return false;
    }

    @Override
    public PointF getPagePosition(int index, PointF vec) {
        // The passed vector is not filled in; null is returned in its place.
        return null;
    }

    @Override
    public PointF getPageOffset(int index, PointF pos) {
        // Like getPagePosition, leaves the argument untouched and returns null.
        return null;
    }

    @Override
    public void clearPageViews() {
    }

    @Override
    public void addReadyListener(ReadyListener listener) {
    }

    @Override
    public void removeReadyListener(ReadyListener listener) {
    }

    @Override
    public void setReadyListener(ReadyListener listener) {
    }

    @Override
    public boolean moveNext(boolean animated) {
        // False reports that no move happened, which matches the case in a paging container where
        // the next spread is out of range.
        return false;
    }

    @Override
    public boolean movePrevious(boolean animated) {
        // Returns false for the same reason as moveNext.
        return false;
    }

    @Override
    public void moveToPage(int pageIndex, int offset) {
    }

    @Override
    public void showPage(int pageIndex) {
    }

    @Override
    public void zoomAt(PointF point) {
    }

    @Override
    public void zoomAt(float x, float y) {
    }

    @Override
    public void resetZoom() {
    }

    @Override
    public void setMinZoom(float scale) {
    }

    @Override
    public void beginViewport() {
    }

    @Override
    public void advanceViewport() {
    }

    @Override
    public void retreatViewport() {
    }

    @Override
    public int getViewportIndex() {
        // -1 means no viewport is active; beginViewport, advanceViewport and retreatViewport do
        // nothing, so the value never changes.
        return -1;
    }

    @Override
    public void setShadowMode(int mode) {
    }

    @Override
    public void setBounceEnabled(boolean enabled) {
    }

    @Override
    public void setFilterType(int filterType) {
    }

    @Override
    public void setNombreEnabled(boolean enabled) {
    }
}
