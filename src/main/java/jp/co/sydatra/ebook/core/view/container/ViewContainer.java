package jp.co.sydatra.ebook.core.view.container;

import android.graphics.PointF;

import jp.co.sydatra.ebook.core.gesture.DoubleTapRecognizer;
import jp.co.sydatra.ebook.core.gesture.DragRecognizer;
import jp.co.sydatra.ebook.core.gesture.FlingRecognizer;
import jp.co.sydatra.ebook.core.gesture.PanRecognizer;
import jp.co.sydatra.ebook.core.gesture.PinchRecognizer;
import jp.co.sydatra.ebook.core.gesture.TapRecognizer;
import jp.co.sydatra.ebook.core.gesture.TapRecognizer.FlingEvent;
import jp.co.sydatra.ebook.core.view.layer.PageRenderer;
import jp.co.sydatra.ebook.core.view.layer.ScrollLayer;
import jp.co.sydatra.ebook.core.view.spread.SpreadLayout;

/**
 * Common contract for page containers; ContainerFactory picks the implementation from a numeric
 * type.
 */
public interface ViewContainer {

    int handleFling(FlingRecognizer flingRecognizer, jp.co.sydatra.ebook.core.gesture.FlingRecognizer.TouchEvent touchEvent);
    int handleDrag(DragRecognizer dragRecognizer, DragRecognizer.TouchRecord touchRecord);
    int handlePinch(PinchRecognizer pinchRecognizer, PinchRecognizer.MultiTouchRecord multiTouchRecord);
    int handlePan(PanRecognizer panRecognizer, PanRecognizer.DragEvent dragEvent);
    int handleDoubleTap(DoubleTapRecognizer doubleTapRecognizer, jp.co.sydatra.ebook.core.gesture.DoubleTapRecognizer.SwipeEvent swipeEvent);
    int handleTap(TapRecognizer tapRecognizer, TapRecognizer.FlingEvent flingEvent);

    void setOrigin(PointF origin);

    boolean setLoop(boolean flg);
    void startAnimation();

    /**
     * Supplies the SpreadLayout that provides spreads and binds page renderers.
     */
    void setLayout(SpreadLayout pageContainer);

    void setScale(float scale);
    float getScale();
    void setOffset(float x, float y);
    /**
     * Takes the right edge before the left one.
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

    int handleFlingEvent(TapRecognizer tapRecognizer, FlingEvent flingEvent);

    void setPageIndex(int index);

    /**
     * ContainerListener reports flip start and flip end through the object returned here.
     */
    ContainerCallbacks getCallbacks();

    void setInteractive(boolean enabled);

    int findPageAt(PointF pos);

    /**
     * Binds a renderer for the spread index and inserts it into the page list by index.
     */
    PageRenderer addPageView(int index);

    int getCurrentPageIndex();

    void removePage(int index);

    boolean setScrollable(boolean enabled);

    boolean canShowPage(int index);

    PointF getPagePosition(int index, PointF vec);

    PointF getPageOffset(int index, PointF pos);

    /**
     * Releases every page renderer and empties the list.
     */
    void clearPageViews();

    void addReadyListener(ReadyListener listener);
    void removeReadyListener(ReadyListener listener);
    /**
     * Registers a listener for onComplete, beside the add and remove forms.
     */
    void setReadyListener(ReadyListener listener);

}
