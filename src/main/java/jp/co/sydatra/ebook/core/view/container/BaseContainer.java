package jp.co.sydatra.ebook.core.view.container;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.LinkedList;

import jp.co.sydatra.animation.a.Matrix4;
import jp.co.sydatra.animation.a.Rect2;
import jp.co.sydatra.animation.a.Size2;
import jp.co.sydatra.animation.a.Vector2;
import jp.co.sydatra.ebook.core.animation.Transaction;
import jp.co.sydatra.ebook.core.gesture.DoubleTapEvent;
import jp.co.sydatra.ebook.core.gesture.DoubleTapRecognizer;
import jp.co.sydatra.ebook.core.gesture.DragEvent;
import jp.co.sydatra.ebook.core.gesture.DragRecognizer;
import jp.co.sydatra.ebook.core.gesture.FlingEvent;
import jp.co.sydatra.ebook.core.gesture.FlingRecognizer;
import jp.co.sydatra.ebook.core.gesture.GestureState;
import jp.co.sydatra.ebook.core.gesture.MultiTouchRecord;
import jp.co.sydatra.ebook.core.gesture.PanRecognizer;
import jp.co.sydatra.ebook.core.gesture.PinchRecognizer;
import jp.co.sydatra.ebook.core.gesture.TapEvent;
import jp.co.sydatra.ebook.core.gesture.TapRecognizer;
import jp.co.sydatra.ebook.core.gesture.TouchRecord;
import jp.co.sydatra.ebook.core.model.Hotspot;
import jp.co.sydatra.ebook.core.view.gesture.KineticScroller;
import jp.co.sydatra.ebook.core.view.gesture.PinchZoom;
import jp.co.sydatra.ebook.core.view.layer.PageLayer;
import jp.co.sydatra.ebook.core.view.layer.PageRenderer;
import jp.co.sydatra.ebook.core.view.layer.ScrollLayer;
import jp.co.sydatra.ebook.core.view.spread.PageCursor;
import jp.co.sydatra.ebook.core.view.spread.Spread;
import jp.co.sydatra.ebook.core.view.spread.SpreadEntry;
import jp.co.sydatra.ebook.core.view.spread.SpreadLayout;

/**
 * Shared part of the page containers. The pages of the bound SpreadLayout are shown as
 * PageRenderers inside one scroll layer; its bounds origin is the scroll position in content
 * units and its transform the zoom. Two kinetic trackers drive it: scrollTracker for the page
 * position (PageTurnListener) and dragTracker for panning while zoomed (SwipeListener). Subclasses
 * decide how gestures turn pages through the hooks below; every gesture handler here returns 0
 * (not handled) except the pinch, which zooms.
 */
public abstract class BaseContainer implements ViewContainer {

    /**
     * Scale beyond which the content counts as zoomed, and the scale a double tap zooms to.
     */
    static final float MAX_ZOOM = 3.0f;
    static final float TAP_ZOOM = 2.0f;
    static final long SNAP_DURATION = 300L;

    protected final ContainerCallbacks callbacks;
    protected SpreadLayout pageContainer;
    protected final LinkedList<PageRenderer> pages = new LinkedList<PageRenderer>();
    protected final ContainerDrawer scrollLayer;
    protected final KineticScroller scrollTracker = new KineticScroller();
    protected final KineticScroller dragTracker = new KineticScroller();
    protected final PinchZoom touchState = new PinchZoom();
    protected final PageCursor cursor = new PageCursor();
    final PageLoader loader;

    /**
     * Zoom correction: the part of the scroll position that comes from zooming, taken out of the
     * drag tracker's position and added back when it is applied.
     */
    protected final float[] pendingOffset = { 0.0f, 0.0f };
    /**
     * The content area whose pages are kept bound (a few screens around the visible one).
     */
    protected final RectF bounds = new RectF();

    protected int currentPageIndex = -1;
    /**
     * Set once a gesture has been handed over (page jump, edge notice); the rest of that gesture
     * is then ignored.
     */
    protected boolean gestureHandled = false;
    /**
     * Set while a snap animation to a page runs.
     */
    protected boolean snapping = false;
    protected boolean dragging = false;
    protected boolean dragStarted = false;
    protected boolean flipPending = false;
    protected boolean upSwipe = false;
    protected boolean downSwipe = false;
    protected long lastScrollTime = 0L;

    /**
     * Fling speeds in pixels per second, from the system configuration.
     */
    protected final float minVelocity;
    protected final float maxVelocity;
    protected final float flingThreshold;
    protected final float swipeThreshold;
    /**
     * Drag distance in pixels after which a drag counts as a swipe.
     */
    protected final float dragThreshold;

    boolean filterBitmap = true;

    private final ArrayList readyListeners = new ArrayList();
    private float minZoom = 0.5f;
    private int shadowMode = 0;
    private boolean bounceEnabled = true;
    private int filterType = 0;
    private boolean nombreEnabled = false;
    private boolean interactive = true;
    private boolean scrollable = true;
    private boolean loop = false;
    private boolean animated = true;

    public BaseContainer(ContainerCallbacks callbacks) {
        this.callbacks = callbacks;
        this.scrollLayer = new ContainerDrawer(this);
        this.scrollLayer.setAnchorPoint(new Vector2(0.0f, 0.0f));
        this.loader = new PageLoader(this);
        this.scrollTracker.setListener(new PageTurnListener(this));
        this.dragTracker.setListener(new SwipeListener(this));
        this.touchState.setScaleLimits(minZoom, MAX_ZOOM);
        this.minVelocity = ViewConfiguration.getMinimumFlingVelocity();
        this.maxVelocity = ViewConfiguration.getMaximumFlingVelocity();
        this.flingThreshold = this.minVelocity * 4;
        this.swipeThreshold = this.maxVelocity / 4;
        this.dragThreshold = ViewConfiguration.getTouchSlop() * 4;
    }

    // -------------------------------------------------------------------
    // hooks
    // -------------------------------------------------------------------

    /**
     * Shows the spread holding the page at once. False for a page the layout does not have.
     */
    public abstract boolean navigateToPage(int pageIndex);

    /**
     * Rebinds the pages inside the area around the scroll position.
     */
    @Override
    public abstract void updateBounds();

    /**
     * Resets the trackers' limits after the layout was rebuilt.
     */
    public void resetScrollPosition() {
        float[] overflow = pageContainer != null ? pageContainer.getOverflow() : new float[] { 0.0f, 0.0f };
        scrollTracker.setMaxPosition(overflow);
        dragTracker.setMaxPosition(overflow);
    }

    /**
     * A frame of the page tracker while unzoomed: the scroll layer follows it.
     */
    public void snapToPosition() {
        if (!isZoomed()) {
            Vector2 p = scrollTracker.getPosition();
            scrollLayer.scrollTo(p.getX(), p.getY());
            updateBounds();
        }
    }

    /**
     * The page tracker came to rest.
     */
    public void onIdle() {
        notifyScrollChanged();
    }

    /**
     * A frame of the drag tracker while zoomed: the scroll layer follows it plus the zoom
     * correction.
     */
    public void applyDragOffset() {
        if (isZoomed()) {
            Vector2 p = dragTracker.getPosition();
            scrollLayer.scrollTo(p.getX() + pendingOffset[0], p.getY() + pendingOffset[1]);
            updateBounds();
        }
    }

    /**
     * The drag tracker came to rest: the pages shown are reported.
     */
    public void notifyScrollChanged() {
        callbacks.onPagesChanged(getCurrentPageIndices(), getDisplayPageIndex());
    }

    /**
     * The spread a drag settles on: the current one.
     */
    protected int getSnapIndex() {
        return getCurrentPageIndex();
    }

    /**
     * How long settling on a spread takes, in ms.
     */
    protected long getSnapDuration() {
        return SNAP_DURATION;
    }

    /**
     * Moves the view onto the spread (centred across the layout axis, within the content) over
     * duration ms, makes it current and reports its pages.
     */
    protected void snapTo(int spreadIndex, long duration) {
        Spread spread = pageContainer != null ? pageContainer.getSpread(spreadIndex) : null;
        if (spread == null) {
            return;
        }
        Size2 size = getViewSize();
        float[] overflow = pageContainer.getOverflow();
        RectF rect = spread.getDisplayRect();
        float x = Math.max(0.0f, Math.min(rect.centerX() - size.getWidth() / 2, overflow[0]));
        float y = Math.max(0.0f, Math.min(rect.centerY() - size.getHeight() / 2, overflow[1]));
        if (isZoomed()) {
            Vector2 p = scrollLayer.asLayer();
            x = p.getX();
            y = p.getY();
        }
        Transaction transaction = Transaction.begin();
        transaction.setEnabled(duration > 0);
        transaction.setDuration(duration);
        scrollLayer.animateTo(x, y);
        Transaction.commit();
        scrollTracker.jumpTo(x, y);
        setCurrentPage(spreadIndex);
        updateBounds();
        callbacks.onPagesChanged(getCurrentPageIndices(), getDisplayPageIndex());
    }

    /**
     * Recomputes the drag limits and the zoom correction for the current scale.
     */
    protected void updateContentOffset(int pageIndex) {
        float scale = getScale();
        Size2 size = getViewSize();
        float[] overflow = pageContainer != null ? pageContainer.getOverflow() : new float[] { 0.0f, 0.0f };
        float ox = overflow[0] + size.getWidth() * (1 - 1 / Math.max(scale, 1));
        float oy = overflow[1] + size.getHeight() * (1 - 1 / Math.max(scale, 1));
        dragTracker.setMaxPosition(ox, oy);
        Vector2 offset = scrollLayer.asLayer();
        pendingOffset[0] = 0.0f;
        pendingOffset[1] = 0.0f;
        dragTracker.jumpTo(offset.getX(), offset.getY());
    }

    // -------------------------------------------------------------------
    // state
    // -------------------------------------------------------------------

    /**
     * The size of the view the container fills.
     */
    public Size2 getViewSize() {
        if (pageContainer != null) {
            RectF viewBounds = pageContainer.getViewBounds();
            return new Size2(viewBounds.width(), viewBounds.height());
        }
        Rect2 b = scrollLayer.getBounds();
        return b.getSize();
    }

    public boolean isZoomed() {
        return getScale() > 1.0f;
    }

    public boolean isAnimating() {
        return snapping || scrollTracker.isDecelerating() || dragTracker.isDecelerating()
                || scrollLayer.hasActiveAnimations();
    }

    public boolean isDragging() {
        return dragging;
    }

    /**
     * Ends the drag now, without a fling.
     */
    public void endDrag() {
        dragging = false;
        dragTracker.stop();
        scrollTracker.stop();
    }

    public boolean isVertical() {
        return pageContainer != null && pageContainer.isStackedLayout();
    }

    public void setCurrentPage(int spreadIndex) {
        this.currentPageIndex = spreadIndex;
    }

    /**
     * The renderer of the current spread, or null.
     */
    public PageRenderer getCurrentRenderer() {
        for (PageRenderer pv : pages) {
            Spread spread = pv.getSpread();
            if (spread != null && spread.getIndex() == currentPageIndex) {
                return pv;
            }
        }
        return pages.isEmpty() ? null : pages.getFirst();
    }

    /**
     * The pages of the current spread.
     */
    public int[] getCurrentPageIndices() {
        Spread spread = pageContainer != null ? pageContainer.getSpread(getCurrentPageIndex()) : null;
        return spread != null ? spread.getPageIndices().clone() : new int[0];
    }

    /**
     * The lowest page of the current spread, -1 when none.
     */
    public int getDisplayPageIndex() {
        int[] indices = getCurrentPageIndices();
        int page = -1;
        for (int i : indices) {
            page = page < 0 ? i : Math.min(page, i);
        }
        return page;
    }

    /**
     * Puts each bound spread in the middle of the view, across the layout axis.
     */
    public void realignPages() {
        Size2 size = getViewSize();
        for (PageRenderer pv : pages) {
            Spread spread = pv.getSpread();
            if (spread != null) {
                float[] offset = spread.getOffset();
                float[] spreadSize = spread.getSize();
                pv.setPosition(new jp.co.sydatra.animation.a.Vector3(
                        offset[0] + (size.getWidth() - spreadSize[0]) / 2.0f, offset[1], offset[2]));
            }
        }
    }

    /**
     * The left edge of a spread in content coordinates, 0 when there is no such spread.
     */
    public float getSpreadPosition(int spreadIndex) {
        Spread spread = pageContainer != null ? pageContainer.getSpread(spreadIndex) : null;
        return spread != null ? spread.getDisplayRect().left : 0.0f;
    }

    /**
     * The size of the spread a renderer shows.
     */
    public Size2 getSpreadSize(PageRenderer pv) {
        Spread spread = pv.getSpread();
        return spread != null ? new Size2(spread.getSize()[0], spread.getSize()[1]) : getViewSize();
    }

    /**
     * Screen point to content coordinates.
     */
    public Vector2 convertToContent(Vector2 p) {
        PointF c = toContent(p.getX(), p.getY());
        return new Vector2(c.x, c.y);
    }

    /**
     * Content point to screen coordinates.
     */
    public Vector2 convertToScreen(Vector2 p) {
        Vector2 offset = scrollLayer.asLayer();
        float scale = getScale();
        return new Vector2((p.getX() - offset.getX()) * scale, (p.getY() - offset.getY()) * scale);
    }

    // -------------------------------------------------------------------
    // ViewContainer: gestures
    // -------------------------------------------------------------------

    @Override
    public int handleFling(FlingRecognizer flingRecognizer, FlingEvent touchEvent) {
        return interactive ? 0 : -1;
    }

    @Override
    public int handleDrag(DragRecognizer dragRecognizer, TouchRecord touchRecord) {
        return interactive ? 0 : -1;
    }

    /**
     * Zooms about the pinch centre. The scale is kept between the minimum zoom and MAX_ZOOM once
     * the fingers lift; below 1 it springs back to 1.
     */
    @Override
    public int handlePinch(PinchRecognizer pinchRecognizer, MultiTouchRecord multiTouchRecord) {
        if (!interactive) {
            return -1;
        }
        PointF[] points = multiTouchRecord.getPoints();
        switch (multiTouchRecord.getState()) {
            case Began:
                if (points != null) {
                    touchState.setScale(getScale());
                    touchState.startPinch(points[0].x, points[0].y, points[1].x, points[1].y);
                    endDrag();
                }
                break;
            case Changed:
                if (points != null && touchState.isActive()) {
                    float oldScale = getScale();
                    Vector2 center = touchState.getCenter();
                    touchState.movePinch(points[0].x, points[0].y, points[1].x, points[1].y);
                    applyScale(oldScale, touchState.getScale(), center.getX(), center.getY(), false);
                }
                break;
            case Ended:
            case Failed:
                if (touchState.isActive()) {
                    touchState.endPinch(0, 0, 0, 0);
                    float scale = Math.max(1.0f, Math.min(getScale(), MAX_ZOOM));
                    Vector2 center = touchState.getCenter();
                    applyScale(getScale(), scale, center.getX(), center.getY(), true);
                    touchState.setScale(scale);
                    callbacks.onScale(scale);
                }
                break;
            default:
                break;
        }
        return 0;
    }

    @Override
    public int handlePan(PanRecognizer panRecognizer, DragEvent dragEvent) {
        if (!interactive || !scrollable) {
            return -1;
        }
        switch (dragEvent.getState()) {
            case Began:
                dragging = true;
                break;
            case Ended:
            case Failed:
                dragging = false;
                break;
            default:
                break;
        }
        return 0;
    }

    @Override
    public int handleDoubleTap(DoubleTapRecognizer doubleTapRecognizer, DoubleTapEvent swipeEvent) {
        return interactive ? 0 : -1;
    }

    @Override
    public int handleTap(TapRecognizer tapRecognizer, TapEvent flingEvent) {
        return interactive ? 0 : -1;
    }

    @Override
    public int handleFlingEvent(TapRecognizer tapRecognizer, TapEvent flingEvent) {
        return interactive ? 0 : -1;
    }

    // -------------------------------------------------------------------
    // ViewContainer: layout and pages
    // -------------------------------------------------------------------

    @Override
    public void setLayout(SpreadLayout layout) {
        this.pageContainer = layout;
        this.cursor.setLayout(layout);
    }

    @Override
    public ScrollLayer getScrollLayer() {
        return scrollLayer;
    }

    @Override
    public ContainerCallbacks getCallbacks() {
        return callbacks;
    }

    /**
     * Rebuilds the layout (in the loader, after the renderer has finished laying out) and tells
     * the listener.
     */
    @Override
    public void addReadyListener(ReadyListener listener) {
        readyListeners.add(listener);
        loader.load(new ReadyListenerRemover(this, listener));
    }

    @Override
    public void removeReadyListener(ReadyListener listener) {
        readyListeners.remove(listener);
    }

    @Override
    public void setReadyListener(ReadyListener listener) {
        readyListeners.clear();
        if (listener != null) {
            addReadyListener(listener);
        }
    }

    /**
     * Runs a listener registered through addReadyListener, unless it was removed meanwhile, and
     * those registered after it, newest first. A layout done at once registers its reflow notice
     * (which keeps the page shown) before its prepared notice (which shows the page it was asked
     * for); told in that order, the prepared notice would undo a move made on the reflow notice.
     */
    void onReady(ReadyListener listener) {
        int index = readyListeners.indexOf(listener);
        if (index < 0) {
            return;
        }
        ArrayList ready = new ArrayList(readyListeners.subList(index, readyListeners.size()));
        readyListeners.subList(index, readyListeners.size()).clear();
        for (int i = ready.size() - 1; i >= 0; i--) {
            ((ReadyListener) ready.get(i)).onComplete();
        }
    }

    @Override
    public boolean isReady() {
        return pageContainer != null && pageContainer.getSpreadCount() > 0;
    }

    @Override
    public void layout() {
        if (pageContainer != null) {
            pageContainer.rebuild();
            resetScrollPosition();
        }
    }

    @Override
    public void updateLayout() {
        int page = Math.max(getDisplayPageIndex(), 0);
        layout();
        navigateToPage(page);
    }

    @Override
    public void refresh() {
        clearPageViews();
        updateBounds();
        callbacks.onLoaded();
    }

    @Override
    public void invalidate() {
        callbacks.onLoaded();
    }

    @Override
    public void setPageIndex(int index) {
        navigateToPage(index);
    }

    @Override
    public void showPage(int pageIndex) {
        navigateToPage(pageIndex);
    }

    /**
     * Shows the page, and in viewport mode its viewport at offset.
     */
    @Override
    public void moveToPage(int pageIndex, int offset) {
        if (navigateToPage(pageIndex) && pageContainer != null) {
            Hotspot viewport = cursor.selectViewport(pageIndex, offset);
            if (viewport != null) {
                showViewport(pageIndex, viewport);
            }
        }
    }

    @Override
    public boolean canShowPage(int index) {
        return pageContainer != null && index >= 0 && index < pageContainer.getBookPageCount();
    }

    @Override
    public int getCurrentPageIndex() {
        return Math.max(currentPageIndex, 0);
    }

    @Override
    public int getCurrentPage() {
        return getDisplayPageIndex();
    }

    @Override
    public int[] getVisiblePages() {
        int[] indices = getCurrentPageIndices();
        return indices.length == 0 ? null : indices;
    }

    @Override
    public PageRenderer addPageView(int index) {
        PageRenderer pv = pageContainer.bindPageView(index, null, this);
        if (pv != null) {
            scrollLayer.addSublayer(pv);
            pages.add(pv);
        }
        return pv;
    }

    @Override
    public void removePage(int index) {
        for (PageRenderer pv : new ArrayList<PageRenderer>(pages)) {
            Spread spread = pv.getSpread();
            if (spread != null && spread.getIndex() == index) {
                pages.remove(pv);
                pv.release();
            }
        }
    }

    @Override
    public void clearPageViews() {
        while (!pages.isEmpty()) {
            pages.remove().release();
        }
    }

    /**
     * The page under a screen point, -1 when none.
     */
    @Override
    public int findPageAt(PointF pos) {
        PointF p = toContent(pos.x, pos.y);
        for (PageRenderer pv : pages) {
            Spread spread = pv.getSpread();
            if (spread == null) {
                continue;
            }
            for (Object o : spread.getEntries()) {
                SpreadEntry entry = (SpreadEntry) o;
                if (entry.getDrawRect().contains(p.x, p.y)) {
                    return entry.getPageIndex();
                }
            }
        }
        return -1;
    }

    /**
     * Screen to content coordinates: the scroll position plus the point at the current scale.
     */
    PointF toContent(float x, float y) {
        Vector2 offset = scrollLayer.asLayer();
        float scale = getScale();
        return new PointF(offset.getX() + x / scale, offset.getY() + y / scale);
    }

    private PageLayer findPageLayer(int pageIndex) {
        for (PageRenderer pv : pages) {
            for (Object o : pv.getPageLayers()) {
                PageLayer layer = (PageLayer) o;
                if (layer.asLayer() != null && layer.asLayer().getPageIndex() == pageIndex) {
                    return layer;
                }
            }
        }
        return null;
    }

    /**
     * Maps a point on the page (render bitmap coordinates) to the screen.
     */
    @Override
    public PointF getPagePosition(int index, PointF vec) {
        PageLayer layer = findPageLayer(index);
        return layer != null ? layer.mapPointInverse(vec) : vec;
    }

    /**
     * Maps a screen point to the page (render bitmap coordinates).
     */
    @Override
    public PointF getPageOffset(int index, PointF pos) {
        PageLayer layer = findPageLayer(index);
        return layer != null ? layer.mapPoint(pos) : pos;
    }

    // -------------------------------------------------------------------
    // ViewContainer: scroll and zoom
    // -------------------------------------------------------------------

    @Override
    public void setOrigin(PointF origin) {
        scrollLayer.scrollTo(origin.x, origin.y);
        scrollTracker.jumpTo(origin.x, origin.y);
        updateBounds();
    }

    @Override
    public void setOffset(float x, float y) {
        setOrigin(new PointF(x, y));
    }

    /**
     * Limits the scroll position to right (x) and left (y) content units.
     */
    @Override
    public void setRange(int right, int left) {
        scrollTracker.setMaxPosition(right, left);
    }

    @Override
    public float getScale() {
        return touchState.getScale();
    }

    @Override
    public void setScale(float scale) {
        Size2 size = getViewSize();
        applyScale(getScale(), scale, size.getWidth() / 2, size.getHeight() / 2, animated);
        touchState.setScale(scale);
        callbacks.onScale(scale);
    }

    @Override
    public void zoomAt(PointF point) {
        zoomAt(point.x, point.y);
    }

    @Override
    public void zoomAt(float x, float y) {
        applyScale(getScale(), TAP_ZOOM, x, y, true);
        touchState.setScale(TAP_ZOOM);
        callbacks.onScale(TAP_ZOOM);
    }

    @Override
    public void resetZoom() {
        if (getScale() != 1.0f) {
            Size2 size = getViewSize();
            applyScale(getScale(), 1.0f, size.getWidth() / 2, size.getHeight() / 2, true);
            touchState.setScale(1.0f);
            callbacks.onScale(1.0f);
        }
        cursor.deactivate();
    }

    @Override
    public void setMinZoom(float scale) {
        this.minZoom = scale;
        touchState.setScaleLimits(scale, MAX_ZOOM);
    }

    /**
     * Scales the scroll layer from oldScale to newScale keeping the screen point (x, y) in place.
     */
    void applyScale(float oldScale, float newScale, float x, float y, boolean animate) {
        Vector2 offset = scrollLayer.asLayer();
        float sx = offset.getX() + x / oldScale - x / newScale;
        float sy = offset.getY() + y / oldScale - y / newScale;
        if (newScale <= 1.0f) {
            Vector2 p = scrollTracker.getPosition();
            sx = p.getX();
            sy = p.getY();
        }
        Transaction.begin().setEnabled(animate);
        scrollLayer.setTransform(new Matrix4().scale(newScale, newScale, 1.0f));
        scrollLayer.animateTo(sx, sy);
        Transaction.commit();
        if (newScale > 1.0f) {
            updateContentOffset(getCurrentPageIndex());
            dragTracker.jumpTo(sx, sy);
        }
        updateBounds();
        callbacks.onLoaded();
    }

    @Override
    public void snap() {
        navigateToPage(Math.max(getDisplayPageIndex(), 0));
    }

    @Override
    public void finishDrag() {
        endDrag();
        snapToPosition();
    }

    @Override
    public void startAnimation() {
        scrollTracker.prepareFling(scrollTracker.getPosition().getX(), scrollTracker.getPosition().getY());
    }

    @Override
    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    @Override
    public boolean setLoop(boolean flg) {
        boolean old = this.loop;
        this.loop = flg;
        return old;
    }

    @Override
    public boolean setScrollable(boolean enabled) {
        boolean old = this.scrollable;
        this.scrollable = enabled;
        return old;
    }

    @Override
    public void setInteractive(boolean enabled) {
        this.interactive = enabled;
    }

    // -------------------------------------------------------------------
    // ViewContainer: viewport mode
    // -------------------------------------------------------------------

    @Override
    public void beginViewport() {
        int page = getDisplayPageIndex();
        Hotspot viewport = cursor.getViewport(Math.max(page, 0));
        if (viewport != null) {
            showViewport(cursor.getCurrentSpread(), viewport);
        }
    }

    @Override
    public void advanceViewport() {
        int page = cursor.getCurrentSpread();
        Hotspot viewport = cursor.nextViewport();
        if (viewport != null) {
            if (cursor.getCurrentSpread() != page) {
                navigateToPage(cursor.getCurrentSpread());
            }
            showViewport(cursor.getCurrentSpread(), viewport);
        } else {
            callbacks.onPause();
        }
    }

    @Override
    public void retreatViewport() {
        int page = cursor.getCurrentSpread();
        Hotspot viewport = cursor.previousViewport();
        if (viewport != null) {
            if (cursor.getCurrentSpread() != page) {
                navigateToPage(cursor.getCurrentSpread());
            }
            showViewport(cursor.getCurrentSpread(), viewport);
        } else {
            callbacks.onUpdate();
        }
    }

    @Override
    public int getViewportIndex() {
        return cursor.isActive() ? cursor.getViewportIndex() : -1;
    }

    /**
     * Zooms so that the viewport's region of the page (in page units, 0 to 1) fills the view,
     * and reports the range.
     */
    private void showViewport(int pageIndex, Hotspot viewport) {
        SpreadEntry entry = pageContainer != null ? pageContainer.getSpreadEntry(pageIndex) : null;
        RectF region = viewport.getRect();
        if (entry != null && region != null && !region.isEmpty()) {
            RectF page = entry.getDrawRect();
            float left = page.left + region.left * page.width();
            float top = page.top + region.top * page.height();
            float right = page.left + region.right * page.width();
            float bottom = page.top + region.bottom * page.height();
            Size2 size = getViewSize();
            float scale = Math.min(size.getWidth() / (right - left), size.getHeight() / (bottom - top));
            float sx = (left + right) / 2 - size.getWidth() / 2 / scale;
            float sy = (top + bottom) / 2 - size.getHeight() / 2 / scale;
            Transaction.begin().setEnabled(animated);
            scrollLayer.setTransform(new Matrix4().scale(scale, scale, 1.0f));
            scrollLayer.animateTo(sx, sy);
            Transaction.commit();
            touchState.setScale(scale);
            updateContentOffset(getCurrentPageIndex());
            dragTracker.jumpTo(sx, sy);
            updateBounds();
            callbacks.onBoundsChanged((left - sx) * scale, (top - sy) * scale,
                    (right - sx) * scale, (bottom - sy) * scale);
        }
        callbacks.onRangeChanged(pageIndex, cursor.getViewportIndex());
    }

    // -------------------------------------------------------------------
    // ViewContainer: settings and life cycle
    // -------------------------------------------------------------------

    @Override
    public void setShadowMode(int mode) {
        this.shadowMode = mode;
    }

    @Override
    public void setBounceEnabled(boolean enabled) {
        this.bounceEnabled = enabled;
        scrollTracker.setOverscrollEnabled(enabled);
        dragTracker.setOverscrollEnabled(enabled);
        scrollTracker.setFlingEnabled(enabled);
        dragTracker.setFlingEnabled(enabled);
    }

    @Override
    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    @Override
    public void setNombreEnabled(boolean enabled) {
        this.nombreEnabled = enabled;
    }

    /**
     * Stops loading and drops the pages.
     */
    @Override
    public void release() {
        loader.cancelAll();
        readyListeners.clear();
        endDrag();
        clearPageViews();
    }

    /**
     * Loads the pages again after release.
     */
    @Override
    public void restore() {
        updateBounds();
    }

    @Override
    public void close() {
        scrollLayer.removeAllAnimations();
        scrollLayer.removeFromSuperlayer();
    }
}
