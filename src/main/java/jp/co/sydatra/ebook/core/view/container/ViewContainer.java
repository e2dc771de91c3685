/*
 * Contract every container view implements: gesture handlers that take a recognizer with its event
 * or touch record and return an int, plus layout, scale, offset and refresh control, page lookup
 * and navigation, zoom, viewport stepping, ready listeners and display options. ContainerFactory
 * returns the chosen BaseContainer subclass as this type. ContainerListener reaches the owner's
 * callbacks through getCallbacks.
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

public interface ViewContainer {

    int handleFling(FlingRecognizer flingRecognizer, FlingEvent touchEvent);
    int handleDrag(DragRecognizer dragRecognizer, TouchRecord touchRecord);
    int handlePinch(PinchRecognizer pinchRecognizer, MultiTouchRecord multiTouchRecord);
    int handlePan(PanRecognizer panRecognizer, DragEvent dragEvent);
    int handleDoubleTap(DoubleTapRecognizer doubleTapRecognizer, DoubleTapEvent swipeEvent);
    int handleTap(TapRecognizer tapRecognizer, TapEvent flingEvent);

    void setOrigin(PointF origin);

    boolean setLoop(boolean flg);
    void startAnimation();

    /**
     * Takes the SpreadLayout that supplies spread geometry and binds page renderers, as the
     * pageContainer used by SequentialContainer does.
     */
    void setLayout(SpreadLayout pageContainer);

    void setScale(float scale);
    float getScale();
    void setOffset(float x, float y);
    /**
     * Takes right before left.
     */
    void setRange(int right, int left);

    void layout();
    void refresh();
    void invalidate();
    void updateLayout();
    void updateBounds();
    void release();
    void restore();

    void close();

    boolean isReady();

    void snap();

    ScrollLayer getScrollLayer();

    void finishDrag();
    void setAnimated(boolean animated);

    int[] getVisiblePages();
    int getCurrentPage();

    /**
     * Despite the name, takes a TapRecognizer and TapEvent, the same pair as handleTap.
     */
    int handleFlingEvent(TapRecognizer tapRecognizer, TapEvent flingEvent);

    void setPageIndex(int index);

    ContainerCallbacks getCallbacks();

    void setInteractive(boolean enabled);

    int findPageAt(PointF pos);

    /**
     * In SequentialContainer this binds the renderer through the layout, inserts it into the page
     * list by spread index and returns it.
     */
    PageRenderer addPageView(int index);

    int getCurrentPageIndex();

    void removePage(int index);

    boolean setScrollable(boolean enabled);

    boolean canShowPage(int index);

    PointF getPagePosition(int index, PointF vec);

    PointF getPageOffset(int index, PointF pos);

    /**
     * SequentialContainer releases each held renderer and empties its list.
     */
    void clearPageViews();

    /**
     * The listeners registered here expose only onComplete.
     */
    void addReadyListener(ReadyListener listener);
    void removeReadyListener(ReadyListener listener);
    void setReadyListener(ReadyListener listener);

    /**
     * Page turns: by one spread, to a page (with a viewport offset), or to a page at once.
     */
    boolean moveNext(boolean animated);
    boolean movePrevious(boolean animated);
    void moveToPage(int pageIndex, int offset);
    void showPage(int pageIndex);

    /**
     * Zoom about a screen point, back to the fitted scale, and the lowest scale allowed.
     */
    void zoomAt(PointF point);
    void zoomAt(float x, float y);
    void resetZoom();
    void setMinZoom(float scale);

    /**
     * Viewport mode: regions of the current page shown one after another.
     */
    void beginViewport();
    void advanceViewport();
    void retreatViewport();
    int getViewportIndex();

    void setShadowMode(int mode);
    void setBounceEnabled(boolean enabled);
    void setFilterType(int filterType);
    void setNombreEnabled(boolean enabled);

}
