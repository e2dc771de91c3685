/*
 * Implements an Android page view for an e-book reader: it draws pages through a layer tree onto a
 * canvas view, turns touch gestures into paging, zooming, viewport and hit-test actions, and
 * reports the outcomes to an HBPageViewListener. setBookForm rebuilds the layer tree around a new
 * view container and starts rendering through AsyncPageRenderer; the renderer calls back through
 * the RenderListener methods, which hand the SpreadLayout to the container and queue callbacks for
 * when it is ready. Touch input reaches onJobResult from GestureDispatcher2 and is passed to a
 * GestureDispatcher holding the registered recognizers, whose results end in the private handle
 * methods. Each handler lets the container act first and keeps the shared viewMode field in step
 * with the zoom scale. Redraws are driven by frameRegistration: invalidateView starts it, and
 * drawPages keeps it running only while layer animations are still advancing.
 */
package jp.co.sydatra.ebook.core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import jp.co.sydatra.animation.FrameClock;
import jp.co.sydatra.animation.a.Rect2;
import jp.co.sydatra.animation.a.Vector2;
import jp.co.sydatra.animation.layer.canvas.CanvasContextState;
import jp.co.sydatra.ebook.core.animation.Transaction;
import jp.co.sydatra.ebook.core.animation.layer.extended.ExtendedLayerController;
import jp.co.sydatra.ebook.core.animation.timer.CallbackRegistration;
import jp.co.sydatra.ebook.core.model.BookSettings;
import jp.co.sydatra.ebook.core.model.ViewState;
import jp.co.sydatra.ebook.core.gesture.DispatcherListener;
import jp.co.sydatra.ebook.core.gesture.DoubleTapEvent;
import jp.co.sydatra.ebook.core.gesture.DoubleTapRecognizer;
import jp.co.sydatra.ebook.core.gesture.DragEvent;
import jp.co.sydatra.ebook.core.gesture.DragRecognizer;
import jp.co.sydatra.ebook.core.gesture.FlingEvent;
import jp.co.sydatra.ebook.core.gesture.FlingRecognizer;
import jp.co.sydatra.ebook.core.gesture.FlingRecognizer.Direction;
import jp.co.sydatra.ebook.core.gesture.GestureDispatcher;
import jp.co.sydatra.ebook.core.gesture.GestureDispatcher2;
import jp.co.sydatra.ebook.core.gesture.GestureState;
import jp.co.sydatra.ebook.core.gesture.MultiTouchRecord;
import jp.co.sydatra.ebook.core.gesture.PanMode;
import jp.co.sydatra.ebook.core.gesture.PanRecognizer;
import jp.co.sydatra.ebook.core.gesture.PinchRecognizer;
import jp.co.sydatra.ebook.core.gesture.TapEvent;
import jp.co.sydatra.ebook.core.gesture.TapRecognizer;
import jp.co.sydatra.ebook.core.gesture.TouchEvent;
import jp.co.sydatra.ebook.core.gesture.TouchRecord;
import jp.co.sydatra.ebook.core.common.HBPageView;
import jp.co.sydatra.ebook.core.common.HBPageViewException;
import jp.co.sydatra.ebook.core.common.HBPageViewListener;
import jp.co.sydatra.ebook.core.common.config.HBBookForm;
import jp.co.sydatra.ebook.core.common.config.HBViewportGenerator;
import jp.co.sydatra.ebook.core.common.data.HBPageThumbnail;
import jp.co.sydatra.ebook.core.common.reader.HBReader;
import jp.co.sydatra.ebook.core.renderer.Renderer;
import jp.co.sydatra.ebook.core.util.DebugLog;
import jp.co.sydatra.ebook.core.view.bitmappool.BitmapPool;
import jp.co.sydatra.ebook.core.view.container.ContainerCallbacks;
import jp.co.sydatra.ebook.core.view.container.ContainerFactory;
import jp.co.sydatra.ebook.core.view.container.DefaultViewContainer;
import jp.co.sydatra.ebook.core.view.container.ViewContainer;
import jp.co.sydatra.ebook.core.view.layer.FilterLayer;
import jp.co.sydatra.ebook.core.view.layer.MaskLayer;
import jp.co.sydatra.ebook.core.view.spread.SpreadLayout;

/**
 * Unchecked warnings are suppressed because setBookForm casts the sublayer list to
 * List<ExtendedLayerController> and several interface methods use the raw List and Collection
 * types.
 */
@SuppressWarnings("unchecked")
final class PageViewImpl
        implements DispatcherListener, HBPageView, RenderListener {

    public PageViewImpl(Context context, HBReader reader, HBPageViewListener listener,
            boolean isOpenGlScene) {
        // The canvas view is created first because setupGestures, called below, reads
        // ViewConfiguration from this view's context; field initializers have already run, so
        // every recognizer exists by then.
        this.canvasView = CanvasViewFactory.create(context, isOpenGlScene);
        this.canvasView.setListener(new ViewSurfaceListener(this));
        this.listener = listener;
        // The renderer gets this object as its listener, and the SpreadLayout is built on that
        // same renderer, so bookSession must be assigned before layoutController.
        this.bookSession = new AsyncPageRenderer(reader, this);
        this.layoutController = new SpreadLayout(bookSession);
        // Registering this as the GestureDispatcher2 listener is what routes analysed touch input
        // into onJobResult.
        this.gestureDetector.setListener(this);
        setupGestures();
        // The mask layer is anchored at its top-left corner (0,0), while the filter layer is
        // anchored at its centre (0.5,0.5).
        this.maskLayer.setAnchorPoint(new Vector2(0f, 0f));
        this.filterLayer.setAnchorPoint(new Vector2(0.5f, 0.5f));
    }

    @Override
    public void dispose() {
        // The renderer is released first, then the container is released, closed and set to null;
        // onPrepared, onAsyncReflowFinished, onTextSelected and onLinkSelected check for that
        // null, but most other methods use viewContainer directly and expect it to be set.
        this.bookSession.release();
        if (this.viewContainer != null) {
            this.viewContainer.release();
            this.viewContainer.close();
            this.viewContainer = null;
        }
        // BitmapPool is a process-wide singleton, so this clear empties it for every user of the
        // pool, not only this view.
        BitmapPool.getInstance().clear();
    }

    // HBPageView //

    public View getView() {
        // onRendererError also uses this view to post its error report onto the UI thread.
        return this.canvasView.getView();
    }

    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        // A null drawable is accepted and simply stored; bounds are only applied to a non-null
        // one.
        this.backgroundDrawable = drawable;
        if (this.backgroundDrawable != null) {
            Rect bounds = new Rect();
            // RectF.round rounds each edge to the nearest integer, e.g. viewBounds (0, 0, 719.6,
            // 1280.4) gives drawable bounds (0, 0, 720, 1280).
            this.viewBounds.round(bounds);
            this.backgroundDrawable.setBounds(bounds);
        }
    }

    @Override
    public boolean setBookForm(HBBookForm form, long characterIndex,
            int layerType) {
        // A null form returns false before any state is touched, so the current container and
        // layout stay as they were.
        if (form == null) {
            return false;
        }

        // The form is copied so later changes the caller makes to its own HBBookForm do not reach
        // the layout; getBookForm hands out a copy for the same reason.
        this.bookForm = new HBBookForm(form);
        layoutController.setViewBounds(viewBounds);
        layoutController.setForm(bookForm);

        DebugLog.log("setBookForm: " + characterIndex);
        // All layer edits up to Transaction.commit below happen inside one transaction opened with
        // setEnabled(false).
        Transaction.begin().setEnabled(false);

        // Every existing sublayer is detached so the tree can be rebuilt from scratch with the new
        // container's scroll layer followed by the mask layer.
        for (ExtendedLayerController layer : (List<ExtendedLayerController>) this.layerController.getSublayers()) {
            layer.removeFromSuperlayer();
        }
        // The old container is released and closed before being replaced; it is not nulled here
        // because the next statement assigns the new one.
        if (this.viewContainer != null) {
            this.viewContainer.release();
            this.viewContainer.close();
        }

        this.viewContainer = ContainerFactory.create(containerCallback,
                form.getLayoutType());
        // Layout types 4 and 5 use fit flags and shadow mode 2, all other layout types use 0; for
        // example layout 2 gives 0 and layout 4 gives 2.
        if (form.getLayoutType() != 5
                && form.getLayoutType() != 4) {
            this.layoutController.setFitFlags(0);
            this.viewContainer.setShadowMode(0);
        } else {
            this.layoutController.setFitFlags(2);
            this.viewContainer.setShadowMode(2);
        }

        // コンテナ設定復元
        this.viewContainer.setMinZoom(this.minZoomScale);
        // minZoomScale and bounceEnabled live in fields so values set earlier through
        // setMinZoomScale and setBounceAndMomentumEnabled carry over to each new container.
        this.viewContainer.setBounceEnabled(this.bounceEnabled);

        this.layerController.addSublayer(this.viewContainer.getScrollLayer());
        // The scroll layer covers the full view size with its origin at (0,0).
        this.viewContainer.getScrollLayer().setBounds(
                new Rect2(0.0f, 0.0f, viewBounds.width(), viewBounds.height()));
        // The mask layer is added after the scroll layer, so it follows it in the sublayer list.
        this.layerController.addSublayer(maskLayer);
        this.maskLayer.refresh();

        Transaction.commit();

        // A zoomed mode (1) is reset to 0 and reported, since the new container starts unzoomed;
        // viewport mode 2 is left unchanged.
        if (this.viewMode == 1) {
            this.viewMode = 0;
            if (listener != null) {
                listener.onPageViewChangeViewMode(0);
            }
        }

        // Reflow start is reported before rendering is requested, and the boolean result of
        // renderWithForm becomes this method's result.
        if (listener != null) {
            listener.onPageViewReflowStart();
        }

        return bookSession.renderWithForm(bookForm, characterIndex, viewBounds);
    }

    @Override
    public HBBookForm getBookForm() {
        // Returns null until setBookForm has accepted a form.
        return this.bookForm != null ? new HBBookForm(this.bookForm) : null;
    }

    @Override
    public int getBinding() {
        BookSettings settings = bookSession.getBookInfo();
        // The binding value is the book's column count, or 0 while no book info is loaded.
        return settings != null ? settings.getColumnCount() : 0;
    }

    @Override
    public void setViewportGenerator(HBViewportGenerator generator) {
        this.layoutController.setViewportGenerator(generator);
    }

    @Override
    public HBViewportGenerator getViewportGenerator() {
        return this.layoutController.getViewportGenerator();
    }

    @Override
    public String getBookFormat() {
        BookSettings settings = bookSession.getBookInfo();
        return settings != null ? settings.getLabel() : null;
    }

    /** このフォーマットで対応している機能を返す。*/
    @Override
    public int getSupportedFunction() {
        // 機能
        int functionValue = 0;

        // With no book info the result stays 0. Example: book type 1, no chapters, paging enabled,
        // position 0, unlocked gives 0x20000 | 0x7000 | 0x300 | 0xCA = 0x273CA.
        BookSettings settings = bookSession.getBookInfo();
        if (settings != null) {

            if (settings.getChapterCount() > 0) {
                functionValue |= 0x80000;
            }
            if (getBookType() == 1) {
                functionValue |= 0x20000;
            }
            if (!settings.isPagingEnabled()) {
                functionValue |= 0x40000;
            }
            if (settings.getPosition() != 0) {
                functionValue |= 0x8000;
            }
            // These three bits, like 0x100 and 0x200 below, are set for every loaded book
            // regardless of its settings.
            functionValue |= 0x4000 | 0x2000 | 0x1000;
            if (settings.isLocked()) {
                functionValue |= 0x10000;
            }

            functionValue |= 0x100 | 0x200;
            // The two branches set disjoint bit groups: book type 1 adds 8, 2, 0x40 and 0x80, any
            // other type adds 4, 1, 0x10 and 0x20.
            if (getBookType() == 1) {
                functionValue |= 8 | 2 | 0x40 | 0x80;
            } else {
                functionValue |= 4 | 1 | 0x10 | 0x20;
            }
        }
        return functionValue;
    }

    @Override
    public void setFilterType(int filterType) {
        // Repeating the current value returns early, so no renderer, layout or container update
        // and no redraw happen.
        if (this.filterType == filterType) {
            return;
        }

        this.filterType = filterType;
        // The same filter value goes to the renderer, the layout display mode, the container and
        // the filter layer before the pages are redrawn.
        bookSession.setCurrentPage(filterType);
        this.layoutController.setDisplayMode(filterType);
        this.viewContainer.setFilterType(filterType);
        this.filterLayer.setFilter(filterType);
        this.redrawPages();
    }

    @Override
    public int getFilterType() {
        return this.filterType;
    }

    @Override
    @Deprecated
    public void setCoverImage(Bitmap bmp) {
        // not used
    }

    @Override
    @Deprecated
    public void setBackCoverImage(Bitmap bmp) {
        // not used
    }

    @Override
    @Deprecated
    public void setEdgeImage(Bitmap bmp) {
        // not used
    }

    @Override
    public void setAnnotationList(List annolist) {
        // The annotations are handed to the renderer, then the container is refreshed so the pages
        // are drawn again.
        bookSession.setAnnotations(annolist);
        viewContainer.refresh();
    }

    @Override
    public List getAnnotationList() {
        return bookSession.getAnnotations();
    }

    @Override
    public void setListener(HBPageViewListener listener) {
        this.listener = listener;
    }

    @Override
    public HBPageViewListener getListener() {
        return this.listener;
    }

    @Override
    public List getBookIndexList() {
        BookSettings settings = bookSession.getBookInfo();
        List list = new ArrayList<>();
        // Names and offsets are paired by index, so both chapter arrays must hold at least
        // getChapterCount() entries; a book with no chapters yields an empty list.
        for (int cnt = 0; cnt < settings.getChapterCount(); cnt++) {
            list.add(new BookIndexImpl(settings.getChapterNames()[cnt], settings
                    .getChapterOffsets()[cnt]));
        }
        return list;
    }

    @Override
    public String getBookTitle() {
        BookSettings settings = bookSession.getBookInfo();
        return settings != null ? settings.getTitle() : null;
    }

    @Override
    public int getShadowMode() {
        // The shadow mode is stored as the layout's fit flags, so this reads back whatever
        // setShadowMode or setBookForm last set.
        return this.layoutController.getFitFlags();
    }

    @Override
    public void setShadowMode(int mode) {
        this.layoutController.setFitFlags(mode);
        this.viewContainer.setShadowMode(mode);
        // A ViewportResetCallback is only queued when the layout already has spreads; it is added
        // as a ready listener of the container.
        if (this.layoutController.getSpreadCount() > 0) {
            this.viewContainer
                    .addReadyListener(new ViewportResetCallback(this));
        }
    }

    @Override
    public void setBounceAndMomentumEnabled(boolean enabled) {
        this.bounceEnabled = enabled;
        this.viewContainer.setBounceEnabled(enabled);
    }

    @Override
    public boolean isBounceAndMomentumEnabled() {
        return this.bounceEnabled;
    }

    @Override
    public void setMinZoomScale(float scale) {
        // Values below 0.1 are raised to 0.1, e.g. 0.05 becomes 0.1, while 0.7 is kept as is; the
        // stored value is reused when setBookForm builds a new container.
        this.minZoomScale = Math.max(scale, 0.1f);
        this.viewContainer.setMinZoom(this.minZoomScale);
    }

    private void applyLayoutType(int layoutType) {
        // Nothing happens without a form or when the type is unchanged; otherwise the whole view
        // is rebuilt at the current character index, which keeps the reading position across the
        // layout change.
        if (this.bookForm != null
                && this.bookForm.getLayoutType() != layoutType) {
            this.bookForm.setLayoutType(layoutType);
            setBookForm(this.bookForm, getCharacterIndex(), 0);
        }
    }

    @Override
    @Deprecated
    public void setPageAnimationType(int animationType) {
        // no more effect
    }

    @Override
    public void prevPage() {
        // In viewport mode (2) the container is moved by page index with offset 0; in other modes
        // it uses its own previous-page step with true as argument.
        if (viewMode == 2) {
            this.viewContainer.moveToPage(currentPageIndex - 1, 0);
        } else {
            this.viewContainer.movePrevious(true);
        }
    }

    @Override
    public void nextPage() {
        // Mirrors prevPage: viewport mode moves to currentPageIndex + 1 with offset 0, other modes
        // call moveNext(true).
        if (viewMode == 2) {
            this.viewContainer.moveToPage(currentPageIndex + 1, 0);
        } else {
            this.viewContainer.moveNext(true);
        }
    }

    @Override
    public void prevViewport() {
        this.viewContainer.retreatViewport();
    }

    @Override
    public void nextViewport() {
        this.viewContainer.advanceViewport();
    }

    @Override
    public long getCharacterIndex() {
        // The layout's page entry is preferred; the renderer's page info is the fallback, and 0 is
        // returned when neither knows the page.
        ViewState viewState = this.layoutController
                .getPage(this.currentPageIndex);
        if (viewState != null) {
            return viewState.getTimestamp();
        }
        viewState = this.bookSession.getPageInfo(this.currentPageIndex);
        return viewState != null ? viewState.getTimestamp() : 0L;
    }

    @Override
    public long getCharacterCount() {
        return this.bookSession.getBookInfo().getTimestamp();
    }

    @Override
    public int getPageIndexAtCharacterIndex(long index) {
        // -1 passes straight through as -1 without asking the renderer.
        return index == -1L ? -1 : bookSession.getPageIndex(index);
    }

    @Override
    public long getCharacterIndexAtPageIndex(int index) {
        // Same lookup order as getCharacterIndex, but an unknown page gives -1 rather than 0.
        ViewState viewState = this.layoutController.getPage(index);
        if (viewState != null) {
            return viewState.getTimestamp();
        }
        viewState = this.bookSession.getPageInfo(index);
        return viewState != null ? viewState.getTimestamp() : -1L;
    }

    @Override
    public void setMaskTransparency(boolean mask) {
        // The view is invalidated so the changed mask appears on the next frame.
        this.maskLayer.setMasked(mask);
        invalidateView();
    }

    @Override
    public boolean isMaskTransparency() {
        return this.maskLayer.isMasked();
    }

    @Override
    public int getBookType() {
        final BookSettings settings = bookSession.getBookInfo();
        if (settings != null) {
            // Book type is 1 only when the settings' page index is exactly 1 and the label is not
            // "PDF"; e.g. page index 1 with label "PDF" gives 0.
            final boolean isPdf = "PDF"
                    .equals(settings.getLabel());
            return settings.getPageIndex() != 1 || isPdf ? 0
                    : 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getTotalPageCount() {
        return this.layoutController.getBookPageCount();
    }

    @Override
    public Rect getScreenPageRect() {
        // getPageSize returns null for a page the layout does not know, so the current page must
        // already be laid out here.
        Point pageSize = getPageSize(this.currentPageIndex);

        // The page's top-left (0,0) and bottom-right (width,height) corners are mapped to screen
        // coordinates and truncated; a 600x800 page mapped to (10.7, 20.2) and (610.9, 820.5)
        // gives Rect(10, 20, 610, 820).
        final PointF p1 = this.viewContainer.getPagePosition(this.currentPageIndex,
                new PointF(0.0f, 0.0f));
        final PointF p2 = this.viewContainer.getPagePosition(this.currentPageIndex,
                new PointF(pageSize));
        return new Rect((int) p1.x, (int) p1.y, (int) p2.x,
                (int) p2.y);
    }

    @Override
    public int[] getPageIndexes() {
        int[] pages = this.viewContainer.getVisiblePages();
        // A null result from the container is reported as a single page index 0.
        return pages == null ? new int[] { 0 } : pages;
    }

    @Override
    public void redrawPages() {
        viewContainer.refresh();
    }

    @Override
    public void zoomToDefault() {
        this.viewContainer.resetZoom();
    }

    @Override
    public void cancelSearch() {
        this.bookSession.refreshRenderer();
        invalidateView();
    }

    @Override
    public void cancelTextSelection() {
        this.bookSession.recycleRenderer();
        invalidateView();
    }

    @Override
    public void redrawPdfPages() {
        // Only books labelled "PDF" are refreshed, and only while a container exists;
        // refreshPdfPages applies the same check.
        if ("PDF".equals(getBookFormat())
                && viewContainer != null) {
            viewContainer.refresh();
        }
    }

    @Override
    public void refreshPdfPages() {
        if ("PDF".equals(getBookFormat())
                && viewContainer != null) {
            viewContainer.refresh();
        }
    }

    @Override
    public boolean isNombreEnabled() {
        // The nombre setting is stored as the layout's reverse-order flag.
        return this.layoutController.isReverseOrder();
    }

    @Override
    public void setNombreEnabled(boolean enabled) {
        this.layoutController.setReverseOrder(enabled);
        this.viewContainer.setNombreEnabled(enabled);
        invalidateView();
    }

    @Override
    public int getViewMode() {
        return viewMode;
    }

    @Override
    public Point getPageSize(int pageIndex) {
        ViewState viewState;
        // Returns null when the layout has no entry for the page.
        if ((viewState = this.layoutController.getPage(pageIndex)) != null) {
            return new Point(viewState.getViewWidth(),
                    viewState.getViewHeight());
        }
        return null;
    }

    @Override
    public HBPageThumbnail getPageThumbnail(int pageIndex,
            int desiredWidth, int desiredHeight) {
        ViewState viewState;
        // Unknown pages and non-positive sizes return null before any thumbnail is requested.
        if ((viewState = this.layoutController.getPage(pageIndex)) != null && desiredWidth > 0
                && desiredHeight > 0) {

            // サイズ調整
            float width = desiredWidth;
            float height = desiredHeight;
            float pageWidth = viewState.getViewWidth();
            float pageHeight = viewState.getViewHeight();
            // The thumbnail keeps the page's aspect ratio inside the requested box: 200x200 for a
            // 600x800 page gives 1.0 > 0.75, so width = 200 * 600 / 800 = 150 and height stays
            // 200.
            if (width / height > pageWidth / pageHeight) {
                width = height * pageWidth / pageHeight;
            } else {
                height = width * pageHeight / pageWidth;
            }
            return bookSession.createRegionThumbnail(pageIndex, (int) width, (int) height);
        }
        return null;
    }

    @Override
    public boolean startViewport() {
        boolean result = false;
        // The listener is called without a null check, so a listener must be set before starting
        // viewport mode.
        if (canStartViewport()) {
            this.viewContainer.beginViewport();
            this.viewMode = 2;
            this.listener.onPageViewChangeViewMode(2);
            result = true;
        }
        return result;
    }

    @Override
    public boolean startViewport(int pageIndex, int offset) {
        boolean result = false;
        if (canStartViewport()) {
            this.viewContainer.moveToPage(pageIndex, offset);
            this.viewMode = 2;
            // The offset given for entering viewport mode is kept in viewportOffset as well as
            // passed to the container.
            this.viewportOffset = offset;
            this.listener.onPageViewChangeViewMode(2);
            result = true;
        }
        return result;
    }

    @Override
    public int getViewportIndex() {
        // -1 means viewport mode is not available for the current book.
        return canStartViewport() ? this.viewContainer.getViewportIndex() : -1;
    }

    // PageViewManager //

    /** タッチイベントを解析してリスナーに渡す */
    @Override
    public void onJobResult(TouchEvent event,
            Collection gestures) {
        // The collection holds the gestures found by GestureDispatcher2; the GestureDispatcher
        // holds the recognizers registered in setupGestures.
        this.gestureDispatcher.dispatch(event, gestures);
    }

    @Override
    public void onPrepared(final int pageIndex, final boolean reflow) {
        DebugLog.log("onPrepared: " + pageIndex);
        // After dispose the container is null and the notification is ignored; otherwise the
        // layout is handed over and ReloadCompleteCallback waits for the container to be ready.
        if (this.viewContainer != null) {
            this.viewContainer.setLayout(this.layoutController);
            this.viewContainer.addReadyListener(new ReloadCompleteCallback(
                    this, pageIndex, reflow));
        }
    }

    @Override
    public void onAsyncReflowFinished(int startPageIndex) {
        DebugLog.log("onAsyncReflowFinished: " + startPageIndex);
        // Same pattern as onPrepared, but the queued callback carries the page index from which
        // the asynchronous reflow started.
        if (this.viewContainer != null) {
            this.viewContainer.setLayout(this.layoutController);
            this.viewContainer.addReadyListener(new AsyncReflowCallback(this,
                    startPageIndex));
        }
    }

    @Override
    public void onSearchResultFound(final long characterIndex) {
        DebugLog.log("onSearchResultFound:" + characterIndex);
        // A negative index means no match: the view only navigates for indexes of 0 or more, and
        // the listener receives whether a match was found.
        if (characterIndex >= 0L) {
            navigateToCharacter(characterIndex);
        }
        if (listener != null) {
            listener.onPageViewSearchResult(characterIndex >= 0L);
        }
    }

    @Override
    public void dismissPageCacheOverlay() {
    }

    @Override
    public SurfaceView getPageSurfaceView() {
        return null;
    }

    @Override
    public void onRendererError(Renderer.RendererException e) {
        // Reports need both an exception and a listener; otherwise the error is dropped.
        if (e == null || this.listener == null) {
            return;
        }
        HBPageViewException.ErrorCode error;

        // Three error types have dedicated codes; every other type is reported as
        // CONTENT_NOT_SUPPORTED.
        switch (e.getErrorType()) {
            case LOAD_TIMEOUT_ERROR:
                error = HBPageViewException.ErrorCode.LOAD_TIMEOUT;
                break;
            case VERSION_ERROR:
                error = HBPageViewException.ErrorCode.NEED_UPDATE;
                break;
            case XMDF_COMICFLOW_ERROR:
                error = HBPageViewException.ErrorCode.CONTENT_NOT_SUPPORTED_XMDF_COMICFLOW;
                break;
            default:
                error = HBPageViewException.ErrorCode.CONTENT_NOT_SUPPORTED;
                break;
        }

        // View.post runs the report on the UI thread, whichever thread the renderer called from.
        getView().post(new ErrorReporter(this, error, e));
    }

    @Override
    public void showPageCacheOverlay() {
    }

    @Override
    public void onRendererRefreshed() {
        invalidateView();
    }

    @Override
    public void onRendererRecycled() {
        invalidateView();
    }

    private void handleDrag(FlingRecognizer scroll, FlingEvent event) {
        // The container handles the fling first; the listener is only told when the gesture has
        // ended and the container returned 0.
        int result = viewContainer.handleFling(scroll, event);
        if (event.getState() == GestureState.Ended && result == 0) {
            // Horizontal movement takes precedence: x > 0 gives 2, x < 0 gives 1, otherwise y > 0
            // gives 4, y < 0 gives 8, and no movement gives 0; e.g. (30, -50) gives 2.
            int direction = event.getCurrentPoint().x > 0.0f ? 2
                    : event.getCurrentPoint().x < 0.0f ? 1
                            : event.getCurrentPoint().y > 0.0f ? 4
                                    : event.getCurrentPoint().y < 0.0f ? 8 : 0;
            listener.onPageViewDrag(result,
                    direction, event.getOriginPoint().x,
                    event.getOriginPoint().y);
        }
    }

    private void handleTouch(DragRecognizer drag, TouchRecord touch) {

        // 無効なイベントやGestureState.Failedならexit
        if (touch == null || touch.getStart() == null || touch.getEnd() == null
                || touch.getState() == GestureState.Failed) {
            // Incomplete or failed records end the gesture by calling recycleRenderer.
            bookSession.recycleRenderer();
            return;
        }

        // A non-zero result means the container consumed the drag, so no hit testing is done.
        if (viewContainer.handleDrag(drag, touch) != 0) {
            return;
        }

        // The end value is used as a displacement from the start: more than 10 on either axis
        // counts as movement, e.g. end (5, -12) is a move because 12 > 10.
        boolean isMove = Math.abs(touch.getEnd().x) > 10f
                || Math.abs(touch.getEnd().y) > 10f;

        PointF screenPoint = touch.getStart();
        // The touched screen point is start plus displacement, e.g. start (100, 200) and end (5,
        // -12) give (105, 188).
        screenPoint.offset(touch.getEnd().x, touch.getEnd().y);

        // 触れたページのポイントを解析
        int pageIndex = viewContainer.findPageAt(screenPoint);
        if (pageIndex >= 0) {
            PointF pagePoint = viewContainer.getPageOffset(pageIndex, screenPoint);
            switch (touch.getState()) {
                case Began:
                case Changed:
                    // Movement on an offline book is offered to the listener as code 3 and
                    // otherwise rendered asynchronously at the point; all other cases use code 1
                    // and a synchronous hit whose result goes to onLinkSelected.
                    if (isMove && bookSession.getBookInfo().isOffline()) {
                        if (!listener.onPageViewLongTap(
                                3,
                                pagePoint.x,
                                pagePoint.y)) {
                            bookSession.renderAtPointAsync(pageIndex, pagePoint);
                        }
                    } else {
                        if (!listener.onPageViewLongTap(1,
                                pagePoint.x, pagePoint.y)) {
                            onLinkSelected(bookSession.renderAtPoint(pageIndex, pagePoint, true));
                        }
                    }
                    break;
                case Ended:
                    // On Ended the same split applies, but the asynchronous path calls
                    // renderBackAtPointAsync and the synchronous hit passes false instead of true.
                    if (isMove && bookSession.getBookInfo().isOffline()) {
                        if (!listener.onPageViewLongTap(
                                3,
                                pagePoint.x,
                                pagePoint.y)) {
                            bookSession.renderBackAtPointAsync(pageIndex, pagePoint);
                        }
                    } else {
                        if (!listener.onPageViewLongTap(1,
                                pagePoint.x, pagePoint.y)) {
                            onLinkSelected(bookSession.renderAtPoint(pageIndex, pagePoint, false));
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void handlePinch(PinchRecognizer pinch, MultiTouchRecord touch) {
        int result = viewContainer.handlePinch(pinch, touch);
        // Any scale other than exactly 1.0 moves the mode to 1, even from viewport mode 2, and a
        // scale of exactly 1.0 returns it to 0; the mask is refreshed and the listener told on
        // each switch.
        if (touch.getState() == GestureState.Changed || touch.getState() == GestureState.Ended) {
            // サイズ・モード更新
            if (viewMode != 1
                    && viewContainer.getScale() != 1.0f) {

                viewMode = 1;
                maskLayer.refresh();
                listener.onPageViewChangeViewMode(1);
            } else if (viewMode != 0
                    && viewContainer.getScale() == 1.0f) {
                viewMode = 0;
                maskLayer.refresh();
                listener.onPageViewChangeViewMode(0);
            }
        }
        // ピンチイベント通知
        if (result == 0 && touch.getPoints() != null) {
            // The pinch centre is the midpoint of the first two points, so the record needs at
            // least two; (100, 200) and (300, 400) give (200, 300).
            float x = (touch.getPoints()[0].x + touch.getPoints()[1].x) / 2.0f;
            float y = (touch.getPoints()[0].y + touch.getPoints()[1].y) / 2.0f;
            listener.onPageViewPinch(result, x, y);
        }
    }

    private void handleScroll(PanRecognizer scroll, DragEvent event) {
        // Events with no current point are dropped instead of reaching the container.
        if (event != null && event.getCurrentPoint() != null) {
            viewContainer.handlePan(scroll, event);
        }
    }

    private void handleScale(DoubleTapRecognizer scale, DoubleTapEvent event) {
        // 認識しなかった場合何もしない
        if (event.getState() == GestureState.Failed) {
            return;
        }

        // The container handles the gesture before the mode is synced with its new scale,
        // following the same rules as handlePinch.
        int result = viewContainer.handleDoubleTap(scale, event);

        if (event.getState() == GestureState.Changed || event.getState() == GestureState.Ended) {
            // サイズ・モード更新
            if (viewMode != 1
                    && viewContainer.getScale() != 1.0f) {

                viewMode = 1;
                maskLayer.refresh();
                listener.onPageViewChangeViewMode(1);
            } else if (viewMode != 0
                    && viewContainer.getScale() == 1.0f) {
                viewMode = 0;
                maskLayer.refresh();
                listener.onPageViewChangeViewMode(0);
            }
        }

        // スケールイベント通知
        if (result == 0 && event.getOriginPoint() != null) {
            // This is reported through the pinch callback, using the gesture's origin point as the
            // position.
            listener.onPageViewPinch(result, event.getOriginPoint().x,
                    event.getOriginPoint().y);
        }
    }

    private void handleTap(TapRecognizer tap, TapEvent event) {
        if (event.getState() == GestureState.Ended) {

            // オーバーライド処理
            if (!listener.onPageViewTap(1, event.getPoint().x,
                    event.getPoint().y)) {

                PointF screenPoint = new PointF(event.getPoint().x, event
                        .getPoint().y);

                // 触れたページのポイントを解析
                int pageIndex = viewContainer.findPageAt(screenPoint);
                if (pageIndex >= 0) {
                    viewContainer.getPageOffset(pageIndex,
                            screenPoint);

                    Renderer.PageHit hit = bookSession.renderAtPoint(pageIndex, screenPoint, false);
                    // A non-empty hit ends handling here, so the container never sees a tap that
                    // selected a link or annotation.
                    if (hit != null && !hit.isEmpty()) {
                        onLinkSelected(hit);
                        return;
                    }
                }
            }
            int tapResult = this.viewContainer.handleTap(tap, event);
            // Only a tap the container did not consume reaches the listener again, this time with
            // code 0.
            if (tapResult == 0) {
                listener.onPageViewTap(tapResult, event.getPoint().x,
                        event.getPoint().y);
            }
        }
    }

    // ジェスチャーリスナーからの呼び出し用
    static void dispatchDrag(PageViewImpl view, FlingRecognizer recognizer, FlingEvent event) {
        // Each static dispatch helper forwards to the matching private handler unchanged, so other
        // classes in this package can invoke the handlers.
        view.handleDrag(recognizer, event);
    }

    static void dispatchTouch(PageViewImpl view, DragRecognizer recognizer, TouchRecord event) {
        view.handleTouch(recognizer, event);
    }

    static void dispatchPinch(PageViewImpl view, PinchRecognizer recognizer, MultiTouchRecord event) {
        view.handlePinch(recognizer, event);
    }

    static void dispatchScroll(PageViewImpl view, PanRecognizer recognizer, DragEvent event) {
        view.handleScroll(recognizer, event);
    }

    static void dispatchScale(PageViewImpl view, DoubleTapRecognizer recognizer, DoubleTapEvent event) {
        view.handleScale(recognizer, event);
    }

    static void dispatchTap(PageViewImpl view, TapRecognizer recognizer, TapEvent event) {
        view.handleTap(recognizer, event);
    }

    final void handleDoubleTap(TapRecognizer doubleTap, TapEvent event) {
        if (event.getState() == GestureState.Ended) {
            // The container gets the double tap first; any non-zero result ends handling.
            int result = viewContainer.handleFlingEvent(doubleTap, event);
            if (result == 0) {
                // Zooming in is only offered from mode 0 at exactly scale 1.0; any other state
                // takes the zoom-reset branch below.
                if (this.viewContainer.getScale() == 1.0f
                        && this.viewMode == 0) {

                    float x = event.getPoint().x;
                    float y = event.getPoint().y;

                    {
                        // OMFだったら縦見開きと横見開きでコンテンツタップの動作を切り替える
                        if ("OMF".equals(getBookFormat())) {
                            // For OMF books the layout types toggle in pairs 0 and 5, and 2 and 4;
                            // e.g. layout 2 with the listener declining code 13 switches to layout
                            // 4, which rebuilds the view with fit flags 2.
                            switch (this.bookForm.getLayoutType()) {
                                case 0:
                                    if (!listener.onPageViewDoubleTap(
                                            12,
                                            x, y)) {
                                        applyLayoutType(5);
                                        return;
                                    }
                                    break;
                                case 2:
                                    if (!listener.onPageViewDoubleTap(
                                            13,
                                            x, y)) {
                                        applyLayoutType(4);
                                        return;
                                    }
                                    break;
                                case 4:
                                    if (!listener.onPageViewDoubleTap(
                                            12,
                                            x, y)) {
                                        applyLayoutType(2);
                                        return;
                                    }
                                    break;
                                case 5:
                                    if (!listener.onPageViewDoubleTap(
                                            13,
                                            x, y)) {
                                        applyLayoutType(0);
                                        return;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }

                        // When viewport mode is available the listener is offered code 8 and the
                        // view zooms into mode 2; otherwise code 9 zooms into mode 1. The mode
                        // change is reported before zoomAt runs.
                        if (canStartViewport()) {
                            if (!listener.onPageViewDoubleTap(
                                    8, x, y)) {
                                this.listener
                                        .onPageViewChangeViewMode(2);
                                this.viewContainer.zoomAt(new PointF(x, y));
                                this.viewMode = 2;
                                result = 8;
                            }
                        } else {
                            if (!listener.onPageViewDoubleTap(
                                    9, x, y)) {
                                this.listener
                                        .onPageViewChangeViewMode(1);
                                this.viewContainer.zoomAt(x, y);
                                this.viewMode = 1;
                                result = 9;
                            }
                        }
                    }

                    // A result still 0 here means the listener declined the zoom, and it is
                    // notified once more with code 0.
                    if (result == 0) {
                        listener.onPageViewDoubleTap(result, x, y);
                    }

                } else {
                    // Code 10 lets the listener keep the zoom; otherwise zoom is reset and the
                    // mode returns to 0.
                    if (!listener.onPageViewDoubleTap(
                            10, event.getPoint().x,
                            event.getPoint().y)) {
                        // ズーム倍率を元に戻す
                        this.viewContainer.resetZoom();
                        this.viewMode = 0;
                        this.listener.onPageViewChangeViewMode(0);
                    }
                }
            }
        }
    }

    // Internal methods //

    private void setupGestures() {
        // Slop, distance and velocity values come from the system's density-scaled
        // ViewConfiguration for this view's context.
        ViewConfiguration configuration = ViewConfiguration
                .get(this.canvasView.getView().getContext());

        // 繋げる
        scrollDetector.setMode(PanMode.Dual);
        scrollDetector.setListener(new GroupChangeListener(this));

        flingDetector.setDirection(Direction.Dual);
        flingDetector.setListener(new RendererChangeListener(this));

        zoomDetector.setListener(new FlowChangeListener(this));

        // tapDetector and doubleTapDetector are the same recognizer type, distinguished only by
        // tap counts of 1 and 2.
        tapDetector.setTapCount(1);
        tapDetector.setListener(new ReaderStateListener(this));

        doubleTapDetector.setTapCount(2);
        doubleTapDetector.setListener(new PageChangeListener(this));

        longPressDetector.setListener(new LayoutChangeListener(this));

        scaleDetector.setListener(new HighlightChangeListener(this));

        // 設定
        tapDetector.setSlop((float) configuration.getScaledTouchSlop());
        // Both tap recognizers share the same touch slop and double-tap distance limits.
        tapDetector.setMaxDistance(configuration.getScaledDoubleTapSlop());

        doubleTapDetector.setSlop((float) configuration.getScaledTouchSlop());
        doubleTapDetector.setMaxDistance(configuration.getScaledDoubleTapSlop());

        longPressDetector.setSlop(configuration.getScaledTouchSlop());

        scrollDetector.setSlop(configuration.getScaledTouchSlop());

        // The fling minimum distance reuses the touch slop, and its velocity range spans the
        // system's minimum to maximum fling velocity.
        flingDetector.setMinDistance(configuration.getScaledTouchSlop());
        flingDetector.setVelocityRange(
                configuration.getScaledMinimumFlingVelocity(),
                configuration.getScaledMaximumFlingVelocity());

        // tapDetector is made dependent on doubleTapDetector, so the two are configured as one
        // related pair.
        tapDetector.setDependency(doubleTapDetector);

        // 登録する
        gestureDispatcher.register(doubleTapDetector);
        // The recognizers are registered in this order, after doubleTapDetector; the dispatcher's
        // own listener is set last.
        gestureDispatcher.register(tapDetector);
        gestureDispatcher.register(longPressDetector);
        gestureDispatcher.register(flingDetector);
        gestureDispatcher.register(scrollDetector);
        gestureDispatcher.register(zoomDetector);
        gestureDispatcher.register(scaleDetector);
        gestureDispatcher.setListener(new ConflictFilter(this));
    }

    final void drawFrame() {
        // lockCanvas returns null when no surface is available; nothing is drawn then and the
        // canvas is not posted.
        Canvas canvas = this.canvasView.lockCanvas();
        if (canvas != null) {
            drawPages(canvas);
            this.canvasView.unlockCanvasAndPost(canvas);
        }
    }

    private boolean canStartViewport() {
        BookSettings settings = bookSession.getBookInfo();
        // Viewport mode needs loaded book info plus either a viewport generator on the layout or a
        // locked book.
        return settings != null
                && (layoutController.getViewportGenerator() != null || settings
                .isLocked());
    }

    public void invalidateView() {
        // Frames are only scheduled while the surface is valid, and startAtFront puts this
        // registration at the front.
        if (this.canvasView.isSurfaceValid()) {
            this.frameRegistration.startAtFront();
        }
    }

    final void drawPages(final Canvas canvas) {
        // The loop keeps itself alive only while layer animations still advance; once they stop
        // the registration is stopped, and the current frame is still drawn afterwards.
        if (this.layerController.advanceAnimations()) {
            this.invalidateView();
        } else {
            this.frameRegistration.stop();
        }

        layerController.draw(new FrameClock(), canvas);
    }

    @Override
    public void onTextSelected(Renderer.HitArea area, boolean isRemove) {
        // Without a selection area or a container nothing is reported or redrawn.
        if (area == null || this.viewContainer == null) {
            return;
        }

        if (!isRemove) {
            PointF point1 = this.viewContainer.getPagePosition(area.getStartPage(), new PointF(area
                    .getStartPoint()));
            PointF point2 = this.viewContainer.getPagePosition(area.getEndPage(), new PointF(area
                    .getEndPoint()));
            // Offsets are ordered so a backward selection of 120 to 95 reports 95 and 120; the
            // cast covers the sum before division, so x 101.6 + 200.9 gives (int) 302.5 / 2 = 151.
            listener.onPageViewSelectText(
                    area.getText(),
                    Math.min(area.getStartOffset(), area.getEndOffset()),
                    Math.max(area.getStartOffset(), area.getEndOffset()),
                    new Point((int) (point1.x + point2.x) / 2, (int) (point1.y + point2.y) / 2));
        }
        // The view is redrawn whether the selection was added or removed.
        invalidateView();
    }

    public void onLinkSelected(final Renderer.PageHit hit) {
        if (this.viewContainer == null) {
            return;
        }

        // The view is redrawn even when the hit is null.
        this.invalidateView();

        if (hit != null) {
            DebugLog.log(hit.getKind().name());
            // MAILTO, URL and DIAL hits all go to the link callback; kinds without a case are
            // logged and ignored.
            switch (hit.getKind()) {
                case ANNOTATION:
                    this.listener.onPageViewSelectAnnotation(hit.getAnnotation());
                    break;
                case MAILTO:
                case URL:
                case DIAL:
                    this.listener.onPageViewSelectLink(hit.getUrl());
                    break;
                case INDEX:
                    this.listener.onPageViewSelectIndexLink(hit.getIndex());
                    break;
                default:
                    break;
            }
        }
    }

    private void navigateToCharacter(long characterIndex) {
        // Used only for search results with a non-negative character index.
        int pageIndex = bookSession.getPageIndex(characterIndex);
        navigatePageIndex(pageIndex);
    }

    // HBPageView methods //

    @Override
    public void navigatePageIndex(int page) {
        // Zoom is reset before showing the page; viewMode is not changed here.
        viewContainer.resetZoom();
        viewContainer.showPage(page);
    }

    @Override
    public void searchText(String text) {
        // The search starts from currentPageIndex.
        bookSession.loadBookAsync(text, currentPageIndex);
    }

    @Override
    public void searchNext() {
        // The page passed on is the highest of currentPageIndex and the visible pages, e.g.
        // current 4 with visible {4, 5} gives 5.
        int page = currentPageIndex;
        int[] pages = viewContainer.getVisiblePages();
        for (int target : pages != null ? pages : new int[0]) {
            page = Math.max(page, target);
        }

        bookSession.prefetchPage(page);
    }

    @Override
    public void searchPrev() {
        // Mirror of searchNext using the lowest index, e.g. current 4 with visible {3, 4} gives 3,
        // which is passed to setRenderMode.
        int page = currentPageIndex;
        int[] pages = viewContainer.getVisiblePages();
        for (int target : pages != null ? pages : new int[0]) {
            page = Math.min(page, target);
        }

        bookSession.setRenderMode(page);
    }

    // Private members //

    private final CanvasView canvasView;

    /**
     * View size used for layout, rendering, background bounds and scroll-layer bounds in
     * setBookForm.
     */
    final RectF viewBounds = new RectF();

    /**
     * May be null: only setBookForm, onRendererError and onSearchResultFound check it, while the
     * gesture handlers call it directly.
     */
    HBPageViewListener listener;

    /**
     * Frame loop started by invalidateView and stopped by drawPages once no layer animation is
     * advancing.
     */
    final CallbackRegistration frameRegistration = new CallbackRegistration(
            new FrameTimerListener(
            this));

    // Renderer state
    AsyncPageRenderer bookSession;
    /**
     * Built on bookSession in the constructor; it supplies page entries, fit flags, reverse order
     * and the viewport generator.
     */
    final SpreadLayout layoutController;

    // Animation renderer state
    private final CanvasContextState canvasState = new CanvasContextState();
    /**
     * Root of the layer tree; setBookForm replaces its sublayers with the container's scroll layer
     * and the mask layer.
     */
    final ExtendedLayerController layerController = new RendererBackgroundDrawer(
            this);

    final MaskLayer maskLayer = new MaskLayer();
    final FilterLayer filterLayer = new FilterLayer();
    /**
     * Placeholder container until the first setBookForm replaces it; dispose sets it to null.
     */
    ViewContainer viewContainer = new DefaultViewContainer();

    HBBookForm bookForm;

    // Gesture recognizers
    final GestureDispatcher2 gestureDetector = new GestureDispatcher2();
    /**
     * Holds the recognizers registered in setupGestures and receives the gesture results forwarded
     * from onJobResult.
     */
    private final GestureDispatcher gestureDispatcher = new GestureDispatcher();

    final PanRecognizer scrollDetector = new PanRecognizer();
    final FlingRecognizer flingDetector = new FlingRecognizer();
    final PinchRecognizer zoomDetector = new PinchRecognizer();

    /**
     * 0 at scale 1, 1 after zooming and 2 in viewport mode; the gesture handlers, setBookForm and
     * the viewport methods keep it in step and report each change.
     */
    int viewMode = 0;

    int currentPageIndex = 0;

    int viewportOffset = 0;

    /**
     * Passed to ContainerFactory.create each time setBookForm builds a container.
     */
    private final ContainerCallbacks containerCallback = new PageViewGestureListener(
            this);

    /**
     * 0 until setFilterType is first given a different value.
     */
    private int filterType = 0;
    /**
     * Default minimum zoom; setMinZoomScale never lets it fall below 0.1.
     */
    private float minZoomScale = 0.5f;
    private boolean bounceEnabled = true;

    /**
     * A light gray background is used until setBackgroundDrawable replaces it.
     */
    Drawable backgroundDrawable = new ColorDrawable(Color.LTGRAY);

    private final TapRecognizer tapDetector = new TapRecognizer();

    private final TapRecognizer doubleTapDetector = new TapRecognizer();

    private final DragRecognizer longPressDetector = new DragRecognizer();

    private final DoubleTapRecognizer scaleDetector = new DoubleTapRecognizer();

}
