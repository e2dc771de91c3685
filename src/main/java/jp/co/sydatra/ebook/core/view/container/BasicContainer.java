package jp.co.sydatra.ebook.core.view.container;

import android.graphics.PointF;

import jp.co.sydatra.animation.a.Size2;
import jp.co.sydatra.animation.a.Vector2;
import jp.co.sydatra.ebook.core.animation.Transaction;
import jp.co.sydatra.ebook.core.gesture.DragEvent;
import jp.co.sydatra.ebook.core.gesture.FlingEvent;
import jp.co.sydatra.ebook.core.gesture.FlingRecognizer;
import jp.co.sydatra.ebook.core.gesture.GestureState;
import jp.co.sydatra.ebook.core.gesture.PanRecognizer;
import jp.co.sydatra.ebook.core.gesture.TapEvent;
import jp.co.sydatra.ebook.core.gesture.TapRecognizer;
import jp.co.sydatra.ebook.core.view.spread.Spread;

/**
 * Pager for the layouts that put spreads side by side (types 0 to 3): a drag moves the strip and
 * it settles on the nearest spread; a fling or a tap on the left or right third turns one spread.
 * Right-bound books keep their spreads from the last page to the first, so "next" goes left.
 */
public class BasicContainer extends SequentialContainer {

    public BasicContainer(ContainerCallbacks callbacks) {
        super(callbacks);
    }

    // -------------------------------------------------------------------
    // gestures
    // -------------------------------------------------------------------

    /**
     * A horizontal fling turns one spread: 4 forward, 6 backward; -1 when refused.
     */
    @Override
    public int handleFling(FlingRecognizer recognizer, FlingEvent event) {
        int result = super.handleFling(recognizer, event);
        if (result != 0 || isZoomed() || event.getState() != GestureState.Ended) {
            return result;
        }
        PointF delta = event.getCurrentPoint();
        float x = event.getOriginPoint().x;
        float y = event.getOriginPoint().y;
        int direction = delta.x > 0 ? 2 : delta.x < 0 ? 1 : delta.y > 0 ? 4 : delta.y < 0 ? 8 : 0;
        if (direction != 1 && direction != 2) {
            return 0;
        }
        // A leftward fling goes forward in a left-bound book.
        boolean forward = (direction == 1) != isRightToLeft();
        int code = forward ? 4 : 6;
        if (!callbacks.onTouchMove(code, direction, x, y)) {
            return -1;
        }
        gestureHandled = true;
        boolean moved = forward ? moveNext(true) : movePrevious(true);
        return moved ? code : -1;
    }

    /**
     * Drags the strip (or the zoomed page). At the first or last spread a drag further out is
     * reported as the edge of the book instead. Unzoomed, the strip settles on the nearest spread
     * when the finger lifts.
     */
    @Override
    public int handlePan(PanRecognizer recognizer, DragEvent event) {
        int result = super.handlePan(recognizer, event);
        if (result != 0) {
            return result;
        }
        PointF delta = event.getCurrentPoint();
        float x = event.getOriginPoint().x;
        float y = event.getOriginPoint().y;
        boolean zoomed = isZoomed();
        float dx = -delta.x / getScale();
        float dy = zoomed ? -delta.y / getScale() : 0.0f;
        int direction = dx > 0 ? 1 : dx < 0 ? 2 : 0;
        if (dy > 0) {
            direction |= 4;
        } else if (dy < 0) {
            direction |= 8;
        }
        switch (event.getState()) {
            case Began:
                gestureHandled = false;
                if (zoomed) {
                    dragTracker.startDrag(dx, dy, event.getTimestamp());
                } else {
                    scrollTracker.startDrag(dx, dy, event.getTimestamp());
                }
                return 11;
            case Changed:
                if (gestureHandled) {
                    return -1;
                }
                if (!zoomed) {
                    float position = scrollLayer.asLayer().getX();
                    int last = pageContainer != null ? pageContainer.getSpreadCount() - 1 : 0;
                    if ((position <= 0 && dx < 0 && getCurrentPageIndex() == 0)
                            || (pageContainer != null && position >= pageContainer.getOverflow()[0] && dx > 0 && getCurrentPageIndex() == last)) {
                        if (callbacks.onFling(0, direction, x, y)) {
                            // The left end is the start of a left-bound book and the end of a
                            // right-bound one.
                            if ((dx < 0) != isRightToLeft()) {
                                callbacks.onUpdate();
                            } else {
                                callbacks.onPause();
                            }
                            gestureHandled = true;
                            scrollTracker.endDrag(dx, dy, event.getTimestamp());
                            snapToNearestSpread(true);
                            return -1;
                        }
                    }
                }
                if (callbacks.onFling(11, direction, x, y)) {
                    if (zoomed) {
                        dragTracker.moveDrag(dx, dy, event.getTimestamp());
                    } else {
                        scrollTracker.moveDrag(dx, dy, event.getTimestamp());
                    }
                    return 11;
                }
                break;
            case Ended:
                if (zoomed) {
                    if (!gestureHandled && callbacks.onFling(11, direction, x, y)) {
                        dragTracker.endDrag(dx, dy, event.getTimestamp());
                        return 11;
                    }
                } else if (!gestureHandled) {
                    scrollTracker.endDrag(dx, dy, event.getTimestamp());
                    snapToNearestSpread(true);
                    return 11;
                }
                break;
            default:
                if (!zoomed && !gestureHandled) {
                    snapToNearestSpread(true);
                }
                break;
        }
        return result;
    }

    /**
     * A tap on the left or right third turns one spread (4 forward, 6 backward); the middle third
     * is left to the page view.
     */
    @Override
    public int handleTap(TapRecognizer recognizer, TapEvent event) {
        int result = super.handleTap(recognizer, event);
        if (result != 0 || isZoomed() || event.getState() != GestureState.Ended) {
            return result;
        }
        float third = getViewSize().getWidth() / 3;
        float x = event.getPoint().x;
        float y = event.getPoint().y;
        if (x >= third && x <= third * 2) {
            return 0;
        }
        boolean forward = (x > third * 2) != isRightToLeft();
        int code = forward ? 4 : 6;
        if (callbacks.onTouchUp(code, x, y)) {
            boolean moved = forward ? moveNext(true) : movePrevious(true);
            if (!moved) {
                return -1;
            }
        }
        return code;
    }

    // -------------------------------------------------------------------
    // page moves
    // -------------------------------------------------------------------

    @Override
    public boolean navigateToPage(int pageIndex) {
        if (pageContainer == null || pageIndex < 0 || pageIndex >= pageContainer.getBookPageCount()) {
            return false;
        }
        int spreadIndex = pageContainer.findSpreadIndex(pageIndex);
        if (spreadIndex < 0) {
            return false;
        }
        gestureHandled = true;
        Transaction.begin().setEnabled(false);
        clearPageViews();
        Transaction.commit();
        scrollToSpread(spreadIndex, false);
        return true;
    }

    @Override
    public boolean moveNext(boolean animated) {
        if (pageContainer == null) {
            return false;
        }
        int next = getCurrentPageIndex() + (isRightToLeft() ? -1 : 1);
        if (next < 0 || next >= pageContainer.getSpreadCount()) {
            callbacks.onPause();
            return false;
        }
        scrollToSpread(next, animated);
        return true;
    }

    @Override
    public boolean movePrevious(boolean animated) {
        if (pageContainer == null) {
            return false;
        }
        int previous = getCurrentPageIndex() + (isRightToLeft() ? 1 : -1);
        if (previous < 0 || previous >= pageContainer.getSpreadCount()) {
            callbacks.onUpdate();
            return false;
        }
        scrollToSpread(previous, animated);
        return true;
    }

    boolean isRightToLeft() {
        return pageContainer != null && pageContainer.isRightBound();
    }

    /**
     * Centres the spread in the view (within the strip's ends), makes it current and reports its
     * pages.
     */
    void scrollToSpread(int spreadIndex, boolean animated) {
        Spread spread = pageContainer.getSpread(spreadIndex);
        if (spread == null) {
            return;
        }
        Size2 size = getViewSize();
        float x = spread.getDisplayRect().centerX() - size.getWidth() / 2;
        x = Math.max(0.0f, Math.min(x, pageContainer.getOverflow()[0]));
        float y = spread.getDisplayRect().top;
        Transaction.begin().setEnabled(animated);
        scrollLayer.animateTo(x, y);
        Transaction.commit();
        scrollTracker.jumpTo(x, y);
        setCurrentPage(spreadIndex);
        updateBounds();
        callbacks.onPagesChanged(spread.getPageIndices().clone(), getDisplayPageIndex());
    }

    /**
     * Settles on the spread nearest to the middle of the view.
     */
    void snapToNearestSpread(boolean animated) {
        if (pageContainer == null || pageContainer.getSpreadCount() <= 0) {
            return;
        }
        Vector2 position = scrollTracker.getPosition();
        float center = position.getX() + getViewSize().getWidth() / 2;
        int nearest = 0;
        float min = Float.MAX_VALUE;
        for (int i = 0; i < pageContainer.getSpreadCount(); i++) {
            Spread spread = pageContainer.getSpread(i);
            float distance = Math.abs(spread.getDisplayRect().centerX() - center);
            if (distance < min) {
                min = distance;
                nearest = i;
            }
        }
        scrollToSpread(nearest, animated);
    }

    /**
     * Binds the spreads from one view width before the scroll position to two after it.
     */
    @Override
    public void updateBounds() {
        Size2 size = getViewSize();
        Vector2 position = scrollLayer.asLayer();
        float scale = Math.max(getScale(), 1.0f);
        bounds.set(position.getX() - size.getWidth(), position.getY(),
                position.getX() + size.getWidth() * 2, position.getY() + size.getHeight() * scale);
        refreshPages(bounds);
        callbacks.onLoaded();
    }

    @Override
    public void onIdle() {
        if (!isZoomed() && !isDragging()) {
            snapToNearestSpread(true);
        }
    }
}
