package jp.co.sydatra.ebook.core.view.container;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;

import java.util.ArrayList;

import jp.co.sydatra.animation.a.Size2;
import jp.co.sydatra.animation.a.Vector2;
import jp.co.sydatra.ebook.core.gesture.DragEvent;
import jp.co.sydatra.ebook.core.gesture.TapEvent;
import jp.co.sydatra.ebook.core.gesture.FlingRecognizer;
import jp.co.sydatra.ebook.core.gesture.GestureState;
import jp.co.sydatra.ebook.core.gesture.PanRecognizer;
import jp.co.sydatra.ebook.core.gesture.TapRecognizer;
import jp.co.sydatra.ebook.core.gesture.FlingEvent;
import jp.co.sydatra.ebook.core.animation.Transaction;
import jp.co.sydatra.ebook.core.animation.layer.extended.ExtendedLayerController;
import jp.co.sydatra.ebook.core.util.DebugLog;
import jp.co.sydatra.ebook.core.view.layer.PageRenderer;
import jp.co.sydatra.ebook.core.view.spread.SpreadEntry;
import jp.co.sydatra.ebook.core.view.spread.Spread;

public class PageFitContainer extends SequentialContainer {

    // The points at which the container should be at during pagination.
    private ArrayList fitPoints = new ArrayList();
    private boolean snapEnabled = true;

    public PageFitContainer(ContainerCallbacks eventListener) {
        super(eventListener);
    }

    /**
     * Build spreads's fit points
     */
    private void buildFitPoints() {
        // Get screen size
        Size2 layerSize = getViewSize();

        fitPoints.clear();

        // Create a top and a bottom fit point from the first page of each spread
        if (pageContainer != null) {
            // Each spread contributes exactly two points, in spread order: its top and the
            // position that shows its bottom edge at the bottom of the screen. Only the first
            // PageRect of a spread is used, because of the break below.
            for (Spread spread : pageContainer.getSpreads()) {
                for (Object pageRect : spread.getEntries()) {
                    RectF rect = ((SpreadEntry) pageRect).getDrawRect();
                    FitPoint topPoint = new FitPoint(rect.left, rect.top);
                    topPoint.spreadIndex = spread.getIndex();
                    topPoint.size = spread.getSize();
                    fitPoints.add(topPoint);

                    // Example: a page spanning 0 to 3000 on a 1000 high layer gives a bottom fit
                    // point at 2000. A page shorter than the layer gives a bottom point above its
                    // top point.
                    float bottom = rect.bottom - layerSize.getHeight();
                    FitPoint bottomPoint = new FitPoint(rect.left, bottom);
                    bottomPoint.spreadIndex = spread.getIndex();
                    bottomPoint.size = spread.getSize();
                    fitPoints.add(bottomPoint);
                    break;
                }
            }
        }
    }

    /**
     * Find the nearest fit point index that the container
     * is currently at.
     *
     * @return The fit point index that it is currently at
     */
    private int findNearestPointIndex() {
        // Walk through the fit points until the distance from our current
        // layer position starts growing.
        float currentY = scrollLayer.asLayer().getY();
        float lastDelta = Float.MAX_VALUE;
        int index;
        // The scan stops at the first fit point whose distance grows, so it returns the first
        // local minimum in list order. This relies on fit point y values rising along the list.
        // Equal distances do not stop it, so a tie goes to the later point. Example: points at 0,
        // 800 and 1600 with currentY 900 give distances 900, 100 and 700, the loop breaks at index
        // 2, and the method returns 1.
        for (index = 0; index < fitPoints.size(); index++) {
            // Break when the distance from the fitPoint becomes larger
            float fitY = ((FitPoint) fitPoints.get(index)).y;
            float delta = Math.abs(fitY - currentY);
            if (delta > lastDelta) {
                break;
            }
            else {
                lastDelta = delta;
            }
        }

        // The loop has run one past the nearest point, whether it broke or ran off the end. An
        // empty list yields -1.
        return index - 1;
    }

    /**
     * Snap to a fit point based on the Y velocity.
     *
     * @param vY The Y velocity.
     */
    private void snapByVelocity(float vY) {
        if (snapEnabled == false) {
            return;
        }

        int index = findNearestPointIndex();
        // This steps one fit point in the direction of the velocity and clamps to the list. A zero
        // velocity stays on the nearest point. Example: nearest index 3 with negative vY gives 2,
        // and index 0 with negative vY stays 0.
        int destIndex = Math.max(0, Math.min(index + (int) Math.signum(vY) * 1,
                fitPoints.size() - 1));

        // Snap into the destination index.
        scrollTracker.prepareFling(0f, (((FitPoint) fitPoints.get(destIndex)).y));
    }

    /**
     * Update the current page index.
     */
    private void updateCurrentPage() {
        if (snapEnabled == false) {
            return;
        }

        int pageIndex = getCurrentPageIndex();
        if (currentPageIndex != pageIndex) {
            snapping = false;

            // Remove all scroll animations
            scrollLayer.removeAllAnimations();

            // Locate the nearest fit point.
            int fitPointIndex = findNearestPointIndex();

            float y = ((FitPoint) fitPoints.get(fitPointIndex)).y;

            // Move to that fit point to stay in sync.
            scrollLayer.animateTo(0, y);
            scrollTracker.jumpTo(0f, y);

            // Update bounds
            updateBounds();

            Spread spread = pageContainer
                    .getSpread(pageIndex);
            if (currentPageIndex != pageIndex) {
                setCurrentPage(pageIndex);
                callbacks.onPagesChanged(getCurrentPageIndices(), getDisplayPageIndex());
            }
        }
    }

    @Override
    public int handleFling(FlingRecognizer recognizer, FlingEvent event) {
        int ret = super.handleFling(recognizer, event);
        if (ret == 0) {
            // Bail if the policy dictates that we are to stop processing pan
            // gestures.
            if (snapping || gestureHandled || isZoomed()) {
                return -1;
            }

            PointF movement = event.getCurrentPoint();
            switch (event.getState()) {
                case Ended: {
                    // Bail if we didn't actually pan on the y-axis
                    if (movement.y == 0.0f) {
                        break;
                    }

                    float x = event.getOriginPoint().x;
                    float y = event.getOriginPoint().y;
                    int direction = 0;
                    // The else-if chain sets a single direction bit. Horizontal translation takes
                    // precedence over vertical.
                    if (event.getCurrentPoint().x > 0.0f) {
                        direction = 0x02;
                    } else if (event.getCurrentPoint().x < 0.0f) {
                        direction = 0x01;
                    } else if (event.getCurrentPoint().y > 0.0f) {
                        direction = 0x04;
                    } else if (event.getCurrentPoint().y < 0.0f) {
                        direction = 0x08;
                    }

                    float vY = event.getTargetPoint().y;

                    // When the swipe is fast enough, let the listener handle
                    // it as a swipe action.
                    if (Math.abs(vY) >= swipeThreshold
                            || (upSwipe && vY >= flingThreshold)
                            || (downSwipe && vY <= -flingThreshold)) {
                        // If the listener refuses the swipe, snapping is cleared and the gesture
                        // falls through to the single fit-point step below.
                        if (callbacks.onFling(
                                14, direction, x, y)) {
                            snapping = true;
                            return 14;
                        } else {
                            snapping = false;
                        }
                    }

                    // A negative y translation moves to the next fit point and a positive one to
                    // the previous. If the listener declines, snapEnabled goes false. That stops
                    // snapByVelocity and updateCurrentPage, and makes dragScroll and settleScroll
                    // return early while unzoomed.
                    if (movement.y < 0.0f) {
                        if (callbacks.onTouchMove(4,
                                direction, x, y)) {
                            snapEnabled = true;
                            scrollToNextPoint(true);
                            ret = 4;
                        } else {
                            snapEnabled = false;
                        }
                    } else {
                        if (callbacks.onTouchMove(6,
                                direction, x, y)) {
                            snapEnabled = true;
                            scrollToPrevPoint(true);
                            ret = 6;
                        } else {
                            snapEnabled = false;
                        }
                    }

                    break;
                }
            }
        }

        return ret;
    }

    @Override
    public int handlePan(PanRecognizer recognizer, DragEvent event) {
        int ret = super.handlePan(recognizer, event);
        if (ret == 0) {
            PointF movement = event.getCurrentPoint();

            float x = event.getOriginPoint().x;
            float y = event.getOriginPoint().y;
            // Screen movement is converted to content units and negated, since content scrolls
            // against the finger. Horizontal scroll is locked to 0 unless zoomed. Example: at zoom
            // 2, a 100 pixel downward drag gives dy = -50.
            float dx = isZoomed() ? -movement.x / getScale() : 0f;
            float dy = -movement.y / getScale();
            // Both axes may set a bit here. In onPanGesture only one bit is set, and the x-axis
            // wins.
            int direction = 0x00;
            if (dx > 0.0f) {
                direction |= 0x01;
            } else if (dx < 0.0f) {
                direction |= 0x02;
            }
            if (dy > 0.0f) {
                direction |= 0x04;
            } else if (dy < 0.0f) {
                direction |= 0x08;
            }
            switch (event.getState()) {
                case Ended: {
                    // Bail if this gesture was already handed over.
                    if (gestureHandled) {
                        break;
                    }

                    // A fast swipe after a drag in one direction is handled
                    // as a swipe action.
                    if (!isZoomed()) {
                        float vY = event.getTargetPoint().y;
                        if (((upSwipe && vY >= flingThreshold)
                                || (downSwipe && vY <= -flingThreshold))
                                && callbacks.onFling(14, direction, x, y)) {
                            snapping = true;
                        }
                    }

                    if (callbacks.onFling(
                            11, direction,
                            event.getOriginPoint().x, event.getOriginPoint().y)) {
                        // Update scroller's motion tracker.
                        scrollTracker.endDrag(dx, dy, event.getTimestamp());

                        // Update drag tracker with this drag event
                        dragTracker.endDrag(dx, dy, event.getTimestamp());

                        // Settle right away when the drag has almost stopped.
                        if (!snapping && Math.abs(dragTracker.getVelocity().getY()) < 5.0f) {
                            notifyScrollChanged();
                        }
                        return 11;
                    }
                    break;
                }

                case Began: {
                    // Each new drag starts unblocked with cleared swipe flags, and both trackers
                    // start from this event.
                    gestureHandled = false;

                    // Reset gesture flags
                    downSwipe = upSwipe = false;

                    scrollTracker.startDrag(dx, dy, event.getTimestamp());

                    // Update drag tracker with this drag event
                    dragTracker.startDrag(dx, dy, event.getTimestamp());

                    return 11;
                }

                case Changed: {
                    // Detect when the policy dictates that we should treat them
                    // as "swipes".
                    if (!upSwipe && !downSwipe) {
                        // The swipe flags latch once per gesture, and the first crossing of
                        // dragThreshold wins. Began resets them.
                        if (event.getCurrentPoint().y <= -dragThreshold) {
                            upSwipe = true;
                        } else if (event.getCurrentPoint().y >= dragThreshold) {
                            downSwipe = true;
                        }
                    }

                    // Bail if we are only processing one drag event per gesture.
                    if (gestureHandled) {
                        return ret;
                    }

                    // If we exceed the start/end of the content offset in the pager,
                    // hand the gesture over to the listener.
                    if (!isZoomed()) {
                        // When we are scrolling upward and we've reached the very
                        // top, flip to previous page before we dispatch it.
                        float ty = scrollLayer.asLayer().getY();
                        // At the very top or bottom the listener takes over. gestureHandled makes every
                        // further Changed event of this gesture return early until the next Began
                        // or another state clears it. Both trackers are ended so they do not keep
                        // a half-finished drag.
                        if (ty <= 0.0f && dy < 0.0f) {
                            callbacks.onUpdate();
                            gestureHandled = true;

                            // Update scroller's motion tracker.
                            scrollTracker.endDrag(dx, dy, event.getTimestamp());

                            // Update drag tracker with this drag event
                            dragTracker.endDrag(dx, dy, event.getTimestamp());
                            return -1;
                        } else if (ty >= scrollTracker.getMaxPosition().getHeight()
                                && dy > 0.0f) {
                            callbacks.onPause();
                            gestureHandled = true;

                            // Update scroller's motion tracker.
                            scrollTracker.endDrag(dx, dy, event.getTimestamp());

                            // Update drag tracker with this drag event
                            dragTracker.endDrag(dx, dy, event.getTimestamp());
                            return -1;
                        }
                    }

                    if (callbacks.onFling(
                            11, direction,
                            event.getOriginPoint().x, event.getOriginPoint().y)) {
                        // Update scroller's motion tracker.
                        scrollTracker.moveDrag(dx, dy, event.getTimestamp());

                        // Update drag tracker with this drag event
                        dragTracker.moveDrag(dx, dy, event.getTimestamp());
                        return 11;
                    }
                    break;
                }

                default: {
                    // Any other state clears gestureHandled, so a gesture that does not end normally
                    // cannot keep later drags blocked.
                    gestureHandled = false;
                }
            }
        }

        return ret;
    }

    @Override
    public int handleTap(TapRecognizer recognizer, TapEvent event) {
        int ret = super.handleTap(recognizer, event);
        if (ret == 0) {
            // While zoomed in, taps do not flip pages.
            if (getScale() > 1) {
                return ret;
            }

            // Only handle ended taps.
            if (event.getState() != GestureState.Ended) {
                return ret;
            }

            // Taps on the left and right thirds of the screen flip pages.
            float third = getViewSize().getWidth() / 3.0f;
            float x = event.getPoint().x;
            float y = event.getPoint().y;
            // Example: on a 1080 wide layer, x below 360 is the left third and x above 720 is the
            // right third. Taps in between leave ret at 0. Right-to-left books swap which side
            // goes forward.
            if (x < third) {
                if (!pageContainer.isRightBound()) {
                    if (callbacks.onTouchUp(
                            6, x, y)) {
                        if (movePrevious(true) == false) {
                            return -1;
                        }
                        return 6;
                    }
                    ret = 6;
                } else {
                    if (callbacks.onTouchUp(
                            4, x, y)) {
                        if (moveNext(true) == false) {
                            return -1;
                        }
                    }
                    ret = 4;
                }
            } else if (x > 2 * third) {
                if (!pageContainer.isRightBound()) {
                    if (callbacks.onTouchUp(
                            4, x, y)) {
                        if (moveNext(true) == false) {
                            return -1;
                        }
                    }
                    ret = 4;

                } else {
                    if (callbacks.onTouchUp(
                            6, x, y)) {
                        if (movePrevious(true) == false) {
                            return -1;
                        }
                        return 6;
                    }
                    ret = 6;
                }
            }

            return ret;
        }

        return ret;
    }

    @Override
    public boolean navigateToPage(int pageIdx) {
        boolean navigated = false;
        // Navigate to the page at the specified page index.
        DebugLog.log("navigatePageIndex: " + pageIdx);

        // Find the spread which contains the page.
        if (pageContainer != null && pageIdx >= 0 && pageIdx < pageContainer.getBookPageCount()) {
            int spreadIndex = pageContainer.findSpreadIndex(pageIdx);

            // Swap the page layers without animation.
            Transaction.begin().setEnabled(false);

            // Remove the current page.
            PageRenderer page = getCurrentRenderer();
            if (page != null) {
                pages.remove(page);
            }

            // Get the corresponding page for the spread.
            page = pageContainer.bindPageView(spreadIndex, page, this);
            clearPageViews();
            getScrollLayer().addSublayer(page);
            pages.add(page);

            Transaction.commit();

            // Get the appropriate fit position.
            float y = 0f;

            // Get the fit point
            FitPoint fitPoint = FitPoint.findBySpreadIndex(fitPoints, spreadIndex);
            // If we found the fit point, scroll to that location.
            if (fitPoint != null) {
                y = fitPoint.y;
            }
            scrollLayer.scrollTo(0f, y);
            scrollTracker.jumpTo(0f, y);

            // Update bounds
            updateBounds();

            // Update the current index and notify the listener.
            setCurrentPage(spreadIndex);
            callbacks.onPagesChanged(getCurrentPageIndices(), getDisplayPageIndex());
            navigated = true;
        }

        return navigated;
    }

    @Override
    public boolean moveNext(boolean animate) {
        if (scrollToNextPoint(animate)) {
            return true;
        }
        else {
            callbacks.onPause();
            return false;
        }
    }

    @Override
    public boolean movePrevious(boolean animate) {
        if (scrollToPrevPoint(animate)) {
            return true;
        }
        else {
            callbacks.onUpdate();
            return false;
        }
    }

    public boolean scrollToNextPoint(boolean animate) {
        if (pageContainer != null) {
            float currentY = scrollLayer.asLayer().getY();
            // The search starts at 1, so the first fit point is never a "next" target. It takes
            // the first point strictly below currentY in list order. When none exists, false is
            // returned and moveNext reports onReachedEnd.
            for (int i = 1; i < fitPoints.size(); i++) {
                if (((FitPoint) fitPoints.get(i)).y > currentY) {
                    float destY = ((FitPoint) fitPoints.get(i)).y;
                    // Animate to that fit point
                    if (animate) {
                        scrollLayer.animateTo(0f, destY);
                    }
                    else {
                        scrollLayer.scrollTo(0f, destY);
                    }
                    // Setting gestureHandled makes the rest of the current drag gesture be ignored after
                    // the jump.
                    gestureHandled = true;

                    // Update scroller's motion tracker.
                    scrollTracker.jumpTo(0f, destY);

                    // Update bounds
                    updateBounds();

                    int spreadIndex = getCurrentPageIndex();
                    setCurrentPage(spreadIndex);
                    callbacks.onPagesChanged(getCurrentPageIndices(), getDisplayPageIndex());

                    callbacks.onFinished();

                    return true;
                }
            }
        }

        return false;
    }

    public boolean scrollToPrevPoint(boolean animate) {
        if (pageContainer != null) {
            float currentY = scrollLayer.asLayer().getY();
            // This mirrors scrollToNextPoint. The last fit point is never a "previous" target, and
            // the search takes the nearest point strictly above currentY.
            for (int i = fitPoints.size() - 2; i >= 0; i--) {
                if (((FitPoint) fitPoints.get(i)).y < currentY) {
                    float destY = ((FitPoint) fitPoints.get(i)).y;

                    // Animate to that fit point
                    if (animate) {
                        scrollLayer.animateTo(0f, destY);
                    }
                    else {
                        scrollLayer.scrollTo(0f, destY);
                    }

                    gestureHandled = true;

                    // Update scroller's motion tracker.
                    scrollTracker.jumpTo(0f, destY);

                    // Update bounds
                    updateBounds();

                    int spreadIndex = getCurrentPageIndex();
                    setCurrentPage(spreadIndex);
                    callbacks.onPagesChanged(getCurrentPageIndices(), getDisplayPageIndex());

                    callbacks.onFinished();

                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void resetScrollPosition() {
        // Content bounds are updated before the fit points are rebuilt.
        scrollTracker.setMaxPosition(pageContainer.getOverflow());
        // Update fit points for fitter.
        buildFitPoints();
    }

    @Override
    public int getCurrentPageIndex() {
        int ret = 0;
        // Compute the visual center of the screen.
        if (pageContainer != null) {
            // This value is the center of the screen location in the screen.
            Size2 layerSize = getViewSize();
            Vector2 centerPoint = new Vector2(
                    layerSize.getWidth() / 2f, layerSize.getHeight() / 2f);

            // We first project this point to the layer.
            PointF layerPoint = toContent(
                    centerPoint.getX(), centerPoint.getY());
            float y = layerPoint.y;

            float minDelta = Float.MAX_VALUE;
            for (Spread spread : pageContainer.getSpreads()) {
                RectF rect = spread.getDisplayRect();
                // If the vertical center point falls inside this, early return this frame index.
                if (rect.top <= y && y <= rect.bottom) {
                    ret = spread.getIndex();
                    break;
                }
                // Compute the distance of the point from this rectangle so that
                // we can keep track of which was the nearest.
                float delta = y < rect.top ? rect.top - y : y
                        - rect.bottom;
                if (delta < minDelta) {
                    ret = spread.getIndex();
                    minDelta = delta;
                }
            }
        }

        return ret;
    }

    @Override
    public void snapToPosition() {
        // Only runs while snapping, or when neither zoomed nor snapping to fit points.
        if (!snapping && (isZoomed() || snapEnabled)) {
            return;
        }

        Vector2 offset = scrollTracker.getPosition();
        float vY = scrollTracker.getVelocity().getY();

        if (!isZoomed()) {
            // The velocity is scaled by 1000 before it is compared with minVelocity and
            // maxVelocity. A snap starts only inside that window and only when the motion is not
            // already snapping.
            float absVY = Math.abs(vY) * 1000.0f;
            if (!scrollTracker.isDecelerating()
                    && minVelocity <= absVY && absVY <= maxVelocity) {
                snapByVelocity(vY);
            }
        }

        scrollLayer.scrollTo(offset.getX(), offset.getY());

        updateBounds();

        callbacks.onPagesChanged(getCurrentPageIndices(), getDisplayPageIndex());
    }

    @Override
    public void onIdle() {
        // Update the current page on start.
        updateCurrentPage();
        // The scroll time is recorded after the page update.
        lastScrollTime = SystemClock.uptimeMillis();
    }

    @Override
    public void applyDragOffset() {
        // While unzoomed with snapping off, drags do not move the layer. They are also ignored
        // during a swipe snap.
        if (snapping || (isZoomed() == false && snapEnabled == false)) {
            return;
        }

        // Update layer position.
        Vector2 dragPosition = dragTracker.getPosition();

        float dragX = dragPosition.getX()
                + pendingOffset[0];

        float dragY = dragPosition.getY()
                + pendingOffset[1];

        scrollLayer.scrollTo(dragX, dragY);

        // Make sure the page scroller's bounds is also synced.
        updateBounds();
    }

    @Override
    public void notifyScrollChanged() {
        if (snapping || (isZoomed() == false && snapEnabled == false)) {
            return;
        }

        // Update the current page.
        updateCurrentPage();
        lastScrollTime = SystemClock.uptimeMillis();
    }

    @Override
    public void updateBounds() {
        // Recompute the region that should be visible so that we will only
        // update pages that matter.
        Size2 layerSize = getViewSize();

        float visibleWidth = layerSize.getWidth();
        float visibleHeight = layerSize.getHeight();

        // Compute the resulting visible position of the container/pager.
        Vector2 position = scrollLayer.asLayer();

        // The refresh area runs from one screen height above the position to two heights below it,
        // and from x to two widths right of it. Example: height 1000 at y 3000 covers 2000 to
        // 5000.
        bounds.set(position.getX(), position.getY()
                - visibleHeight, visibleWidth * 2f + position.getX(),
                visibleHeight * 2f + position.getY());

        super.refreshPages(bounds);
    }
}
