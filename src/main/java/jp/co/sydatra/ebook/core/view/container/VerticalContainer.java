/*
 * Reader container that stacks spreads top to bottom and shows content according to the scroll
 * layer's y offset. Each gesture handler first defers to the superclass and acts only when that
 * returns 0. Pans drive scrollTracker and dragTracker together, flings reject purely vertical
 * swipes, and taps in the outer thirds page through moveNext or movePrevious. Every page move
 * updates the scroll layer, scrollTracker and the visible bounds, then reports page indices to the
 * host callbacks. When zoomed, the layer position comes from dragTracker plus pendingOffset; when
 * unzoomed, it comes from scrollTracker.
 */
package jp.co.sydatra.ebook.core.view.container;

import android.graphics.PointF;
import android.graphics.RectF;

import jp.co.sydatra.animation.a.Size2;
import jp.co.sydatra.animation.a.Vector2;
import jp.co.sydatra.ebook.core.animation.Transaction;
import jp.co.sydatra.ebook.core.animation.layer.extended.ExtendedLayerController;
import jp.co.sydatra.ebook.core.gesture.FlingRecognizer;
import jp.co.sydatra.ebook.core.gesture.FlingEvent;
import jp.co.sydatra.ebook.core.gesture.GestureState;
import jp.co.sydatra.ebook.core.gesture.PanRecognizer;
import jp.co.sydatra.ebook.core.gesture.DragEvent;
import jp.co.sydatra.ebook.core.gesture.TapRecognizer;
import jp.co.sydatra.ebook.core.gesture.TapEvent;
import jp.co.sydatra.ebook.core.util.DebugLog;
import jp.co.sydatra.ebook.core.view.layer.PageRenderer;
import jp.co.sydatra.ebook.core.view.spread.Spread;

public class VerticalContainer extends SequentialContainer {

    public VerticalContainer(ContainerCallbacks host) {
        super(host);
    }


    // -------------------------------------------------------------------
    // swipe (gesture event)
    // -------------------------------------------------------------------
    @Override
    public int handleFling(FlingRecognizer recognizer, FlingEvent event) {
        // A non-zero superclass result is passed through unchanged. Otherwise the fling target
        // picks a swipe code, and x is tested before y. A target of (3, -5) therefore yields 2,
        // and only a target with x equal to 0 yields 4 or 8.
        int direction = super.handleFling(recognizer, event);
        if (direction == 0) {
            int swipe;
            if (event.getTargetPoint().x > 0) {
                swipe = 2;
            } else if (event.getTargetPoint().x < 0) {
                swipe = 1;
            } else if (event.getTargetPoint().y > 0) {
                swipe = 4;
            } else if (event.getTargetPoint().y < 0) {
                swipe = 8;
            } else {
                swipe = 0;
            }

            // vertical swipes are rejected
            if (swipe == 4 || swipe == 8) {
                // Horizontal or zero targets leave direction at 0.
                direction = -1;
            }
        }
        return direction;
    }

    // -------------------------------------------------------------------
    // pan (gesture event)
    // -------------------------------------------------------------------
    @Override
    public int handlePan(PanRecognizer recognizer, DragEvent event) {
        int swipe = super.handlePan(recognizer, event);
        if (swipe == 0) {
            swipe = 0;

            // parameters
            PointF d = event.getCurrentPoint();
            float px = event.getOriginPoint().x;
            float py = event.getOriginPoint().y;
            // Finger movement is negated and divided by scale to give content scroll units, and
            // horizontal movement counts only when zoomed. For example, at scale 2 a finger move
            // of y = +40 gives dy = -20.
            float dx = isZoomed() ? -d.x / touchState.getScale() : 0;
            float dy = -d.y / touchState.getScale();

            // calculate direction
            int direction = 0;
            if (dx > 0) {
                direction |= 1;
            } else if (dx < 0) {
                direction |= 2;
            }
            if (dy > 0) {
                direction |= 4;
            } else if (dy < 0) {
                direction |= 8;
            }

            // handle the gesture
            switch (event.getState()) {
                case Began:
                    // A new pan clears gestureHandled so that Changed events can act again. Both
                    // trackers start from the same point so their positions stay in step.
                    gestureHandled = false;
                    scrollTracker.startDrag(dx, dy, event.getTimestamp());
                    dragTracker.startDrag(dx, dy, event.getTimestamp());
                    break;

                case Changed:
                    if (!gestureHandled) {
                        if (!isZoomed()) {
                            // When unzoomed, a pan past either end is offered to the host first.
                            // At the top (oy <= 0, dy < 0) acceptance leads to onUpdate, and at
                            // the bottom (oy at or beyond the maximum height, dy > 0) it leads to
                            // onPause. Acceptance ends both drags and sets gestureHandled, which
                            // blocks the rest of this pan.
                            float oy = scrollLayer.asLayer().getY();

                            if (oy <= 0 && dy < 0) {
                                if (callbacks.onFling(0, direction, px, py)) {
                                    callbacks.onUpdate();
                                    gestureHandled = true;
                                    scrollTracker.endDrag(dx, dy, event.getTimestamp());
                                    dragTracker.endDrag(dx, dy, event.getTimestamp());
                                    swipe = -1;
                                    // This break leaves the switch, so the ordinary drag below is
                                    // skipped.
                                    break;
                                }
                            } else if (oy >= scrollTracker.getMaxPosition().getHeight() && dy > 0) {
                                if (callbacks.onFling(0, direction, px, py)) {
                                    callbacks.onPause();
                                    gestureHandled = true;
                                    scrollTracker.endDrag(dx, dy, event.getTimestamp());
                                    dragTracker.endDrag(dx, dy, event.getTimestamp());
                                    swipe = -1;
                                    break;
                                }
                            }
                        }

                        // Otherwise the drag moves only if the host allows code 11, and 11 is then
                        // returned.
                        if (callbacks.onFling(11, direction, px, py)) {
                            scrollTracker.moveDrag(dx, dy, event.getTimestamp());
                            dragTracker.moveDrag(dx, dy, event.getTimestamp());
                            swipe = 11;
                        }
                    }
                    break;

                case Ended:
                    // The host gets the current page indices at the end of every pan, even one
                    // taken over earlier.
                    callbacks.onPagesChanged(getCurrentPageIndices(), getDisplayPageIndex());
                    // Both drags are closed here only for a pan that was not taken over earlier,
                    // because those were already ended above.
                    if (!gestureHandled && callbacks.onFling(11, direction, px, py)) {
                        scrollTracker.endDrag(dx, dy, event.getTimestamp());
                        dragTracker.endDrag(dx, dy, event.getTimestamp());
                        swipe = 11;
                    }
                    break;
            }
        }
        return swipe;
    }

    // -------------------------------------------------------------------
    // tap (gesture event)
    // -------------------------------------------------------------------
    @Override
    public int handleTap(TapRecognizer recognizer, TapEvent event) {
        // The same superclass-first rule applies as for flings and pans.
        int tap = super.handleTap(recognizer, event);
        if (tap == 0) {
            // Edge taps are only acted on when unzoomed, idle and finished.
            if (!isZoomed() && !isAnimating()
                    && event.getState() == GestureState.Ended) {
                // The view is split into thirds by width, and the middle third does nothing. For
                // example, a width of 900 makes taps below 300 or above 600 count. The left third
                // goes back unless isRightBound is true, and the right third goes back only when
                // it is.
                float tapEdgeSize = getViewSize().getWidth() / 3;
                float x = event.getPoint().x;
                float y = event.getPoint().y;
                // 6: previous page, 4: next page
                if (x < tapEdgeSize) {
                    if (!pageContainer.isRightBound()) {
                        // If the host rejects the tap, the code is still returned without moving.
                        // If the host accepts but the move fails, -1 is returned.
                        if (callbacks.onTouchUp(6, x, y)) {
                            if (movePrevious(true)) {
                                tap = 6;
                            } else {
                                tap = -1;
                            }
                        } else {
                            tap = 6;
                        }
                    } else {
                        if (callbacks.onTouchUp(4, x, y)) {
                            if (moveNext(true)) {
                                tap = 4;
                            } else {
                                tap = -1;
                            }
                        } else {
                            tap = 4;
                        }
                    }
                } else if (x > tapEdgeSize * 2) {
                    if (pageContainer.isRightBound()) {
                        if (callbacks.onTouchUp(6, x, y)) {
                            if (movePrevious(true)) {
                                tap = 6;
                            } else {
                                tap = -1;
                            }
                        } else {
                            tap = 6;
                        }
                    } else {
                        if (callbacks.onTouchUp(4, x, y)) {
                            if (moveNext(true)) {
                                tap = 4;
                            } else {
                                tap = -1;
                            }
                        } else {
                            tap = 4;
                        }
                    }
                }
            }
        }
        return tap;
    }

    // -------------------------------------------------------------------
    // page management
    // -------------------------------------------------------------------
    @Override
    public boolean navigateToPage(int navigatePageIndex) {
        DebugLog.log("navigatePageIndex: " + navigatePageIndex);
        boolean isNavigateOK = true;
        // An out-of-range index or a missing pageContainer returns false without touching the view.
        if (pageContainer != null && navigatePageIndex >= 0 && navigatePageIndex < pageContainer.getBookPageCount()) {
            // Stopping the scroller and setting gestureHandled keep the pan in progress from
            // moving the view after the jump.
            scrollTracker.stop();
            gestureHandled = true;

            int currentSpreadIndex = pageContainer.findSpreadIndex(navigatePageIndex);
            Spread spread = pageContainer.getSpread(currentSpreadIndex);

            // Animation is off for the rebind, so the page swap shows at once.
            Transaction.begin().setEnabled(false);
            PageRenderer currentPage = getCurrentRenderer();
            if (currentPage != null) {
                // The old page is taken out of pages before it is passed to createPage. This
                // keeps the list from holding it twice.
                pages.remove(currentPage);
            }
            // The spread's renderer is bound, possibly reusing the old one, and is the only
            // renderer re-added after the other page views are cleared.
            currentPage = pageContainer.bindPageView(currentSpreadIndex, currentPage, this);
            clearPageViews();
            getScrollLayer().addSublayer(currentPage);
            pages.add(currentPage);
            Transaction.commit();

            // The spread's y offset becomes the scroll position on both the layer and
            // scrollTracker, so the next snapToPosition does not jump back.
            float sy = spread.getOffset()[1];
            scrollLayer.scrollTo(0, sy);
            scrollTracker.jumpTo(0, sy);
            updateBounds();
            callbacks.onPagesChanged(spread.getPageIndices(), getDisplayPageIndex());
        } else {
            isNavigateOK = false;
        }

        return isNavigateOK;
    }

    @Override
    public boolean moveNext(boolean animated) {
        boolean isMoveOK = false;
        if (pageContainer != null) {
            // When no later spread exists, the host is told through onPause. movePrevious uses
            // onUpdate the same way, matching the two end cases of a pan.
            isMoveOK = scrollDownToNextPage(animated);
            if (!isMoveOK) {
                callbacks.onPause();
            }
        }
        return isMoveOK;
    }

    @Override
    public boolean movePrevious(boolean animated) {
        boolean isMoveOK = false;
        if (pageContainer != null) {
            isMoveOK = scrollUpToPreviousPage(animated);
            if (!isMoveOK) {
                callbacks.onUpdate();
            }
        }
        return isMoveOK;
    }

    public boolean scrollDownToNextPage(boolean animated) {
        if (pageContainer != null) {
            // y is the content position of the view's vertical centre. The first spread from index
            // 1 whose centre lies below y is centred in the view. For example, height 1000 and
            // layer y 2000 give y = 2500, and a spread centred at 3100 gives sy = 2600.
            float h = 0.5f * getViewSize().getHeight();
            float y = scrollLayer.asLayer().getY() + h;
            for (int i = 1; i < pageContainer.getSpreadCount(); i++) {
                Spread spread = pageContainer.getSpread(i);
                if (spread.getDisplayRect().centerY() > y) {
                    float sy = spread.getDisplayRect().centerY() - h;
                    if (animated) {
                        scrollLayer.animateTo(0, sy);
                    } else {
                        scrollLayer.scrollTo(0, sy);
                    }
                    // gestureHandled stops later Changed events of the current pan from dragging
                    // over this move.
                    gestureHandled = true;
                    scrollTracker.jumpTo(0, sy);
                    updateBounds();
                    callbacks.onPagesChanged(spread.getPageIndices(), getDisplayPageIndex());
                    return true;
                }
            }
        }
        return false;
    }

    public boolean scrollUpToPreviousPage(boolean animated) {
        if (pageContainer != null) {
            float h = 0.5f * getViewSize().getHeight();
            float y = scrollLayer.asLayer().getY() + h;
            // Searches backward from the second-to-last spread for the first centre above the view
            // centre. The last spread is never chosen, just as spread 0 is skipped when going
            // down.
            for (int i = pageContainer.getSpreadCount() - 2; i >= 0; i--) {
                Spread spread = pageContainer.getSpread(i);
                if (spread.getDisplayRect().centerY() < y) {
                    float sy = spread.getDisplayRect().centerY() - h;
                    if (animated) {
                        scrollLayer.animateTo(0, sy);
                    } else {
                        scrollLayer.scrollTo(0, sy);
                    }
                    gestureHandled = true;
                    scrollTracker.jumpTo(0, sy);
                    updateBounds();
                    callbacks.onPagesChanged(spread.getPageIndices(), getDisplayPageIndex());
                    return true;
                }
            }
        }
        return false;
    }

    // -------------------------------------------------------------------
    // scrolling
    // -------------------------------------------------------------------
    @Override
    public void resetScrollPosition() {
        // The y limit comes from the content offset. The x limit is 0, so there is no horizontal
        // drag range at scale 1. pageContainer must be non-null here.
        scrollTracker.setMaxPosition(0, pageContainer.getOverflow()[1]);
        // dragTracker gets the same limits, so unzoomed drag and scroll ranges match until
        // updateContentOffset widens them.
        dragTracker.setMaxPosition(0, pageContainer.getOverflow()[1]);
    }

    @Override
    public void updateBounds() {
        Size2 contentSize = getViewSize();
        float w = contentSize.getWidth();
        float h = contentSize.getHeight();

        Vector2 scrollOffset = scrollLayer.asLayer();
        // The bounds cover one screen above and one below the visible area. For example, height
        // 1000 at y 2000 covers y 1000 to 4000, and pages in that band are refreshed.
        bounds.set(scrollOffset.getX(), scrollOffset.getY() - h, scrollOffset.getX() + w,
                scrollOffset.getY() + 2 * h);

        super.refreshPages(bounds);
        callbacks.onLoaded();
    }

    @Override
    public void snapToPosition() {
        // When zoomed, applyDragOffset positions the layer instead, so the scroller position is
        // ignored.
        if (!isZoomed()) {
            Vector2 scrollPos = scrollTracker.getPosition();
            scrollLayer.scrollTo(scrollPos.getX(), scrollPos.getY());
            updateBounds();
            callbacks.onPagesChanged(getCurrentPageIndices(), getDisplayPageIndex());
        }
    }

    @Override
    protected void updateContentOffset(int offsetPageIndex) {
        // scroll limit for the current scale
        float scale = touchState.getScale();
        Size2 contentSize = getViewSize();
        // The drag limit grows by the part of the view hidden by zoom, width × (1 − 1/scale). For
        // example, a width of 800 at scale 2 adds 400. Scales below 1 count as 1 and add nothing.
        float rsw = contentSize.getWidth() * (1 - (1F / Math.max(scale, 1)));
        float ox = pageContainer.getOverflow()[0] + rsw;
        float rsh = contentSize.getHeight() * (1 - (1F / Math.max(scale, 1)));
        float oy = pageContainer.getOverflow()[1] + rsh;
        dragTracker.setMaxPosition(ox, oy);

        // calculate new offset
        Vector2 offset = scrollLayer.asLayer();
        float sx = offset.getX();
        float sy = offset.getY();
        // When zoomed, pendingOffset is the layer offset in screen coordinates divided by scale.
        // dragTracker is placed at the layer offset minus pendingOffset, so the sum in
        // applyDragOffset restores the layer's current position. When unzoomed, the offset is
        // zero.
        if (scale > 1F) {
            Vector2 p = convertToScreen(offset);
            pendingOffset[0] = p.getX() / scale;
            pendingOffset[1] = p.getY() / scale;
        } else {
            pendingOffset[0] = 0;
            pendingOffset[1] = 0;
        }
        dragTracker.jumpTo(sx - pendingOffset[0], sy - pendingOffset[1]);
    }

    @Override
    public void applyDragOffset() {
        // Only zoomed panning goes through dragTracker. Unzoomed scrolling goes through
        // snapToPosition.
        if (isZoomed()) {
            Vector2 scrollPos = dragTracker.getPosition();
            // pendingOffset is added back to undo the subtraction made in updateContentOffset.
            float sx = scrollPos.getX() + pendingOffset[0];
            float sy = scrollPos.getY() + pendingOffset[1];
            scrollLayer.scrollTo(sx, sy);
            updateBounds();
        }
    }

    @Override
    public int getCurrentPageIndex() {
        int nearestPageId = 0;

        if (pageContainer != null) {
            Size2 screenSize = getViewSize();
            // The view centre is converted to content coordinates, and only its y is used.
            Vector2 p = new Vector2(screenSize.getWidth() / 2, screenSize.getHeight() / 2);
            p = convertToContent(p);
            @SuppressWarnings("unused")
            float x = p.getX();
            float y = p.getY();

            float mid = Float.MAX_VALUE;
            for (Spread s : pageContainer.getSpreads()) {
                RectF rect = s.getDisplayRect();
                // A spread containing the centre wins at once. Otherwise the spread with the
                // smallest vertical gap is chosen, and the earlier spread wins a tie. The result
                // is 0 when there is no pageContainer or no spread.
                if (rect.top <= y && y <= rect.bottom) {
                    return s.getIndex();
                } else {
                    float dist = 0;
                    if (y < rect.top) {
                        dist = rect.top - y;
                    } else {
                        dist = y - rect.bottom;
                    }

                    // For example, a centre y of 1500 between a spread ending at 1400 and one
                    // starting at 1700 picks the first, with a gap of 100 against 200.
                    if (dist < mid) {
                        nearestPageId = s.getIndex();
                        mid = dist;
                    }
                }
            }
        }

        return nearestPageId;
    }

    @Override
    public void onIdle() {
        // Do nothing
    }

    @Override
    public void notifyScrollChanged() {
        // Reached when a swipe settles or a flip is cancelled; reports the pages at the current
        // position.
        callbacks.onPagesChanged(getCurrentPageIndices(), getDisplayPageIndex());
    }

}
