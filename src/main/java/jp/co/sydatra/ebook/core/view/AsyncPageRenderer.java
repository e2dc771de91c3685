/*
 * Lets the UI thread drive a page Renderer whose work runs on an executor. Most calls queue a task
 * that captures this object. Those tasks read renderer, mainHandler and listener from it and post
 * their outcome back through mainHandler. Queries that need an answer wrap a task in a FutureTask
 * and block on get. Some of them call the renderer directly instead, when they run off the main
 * thread or skipMainLoop is set. Once released or errored is set, isUnusable turns most calls into
 * a no-op or a default value.
 */
package jp.co.sydatra.ebook.core.view;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import jp.co.sydatra.ebook.core.ViewerUtils;
import jp.co.sydatra.ebook.core.model.BookSettings;
import jp.co.sydatra.ebook.core.model.ViewState;
import jp.co.sydatra.ebook.core.common.config.HBBookForm;
import jp.co.sydatra.ebook.core.common.config.HBFont;
import jp.co.sydatra.ebook.core.common.data.HBPageThumbnail;
import jp.co.sydatra.ebook.core.common.reader.HBReader;
import jp.co.sydatra.ebook.core.renderer.RenderRequest;
import jp.co.sydatra.ebook.core.renderer.Renderer;
import jp.co.sydatra.ebook.core.renderer.Renderer.PageHit;
import jp.co.sydatra.ebook.core.renderer.Renderer.RendererException;
import jp.co.sydatra.ebook.core.renderer.b.PageLayer;
import jp.co.sydatra.ebook.core.util.DebugLog;

public class AsyncPageRenderer {
    Renderer renderer;
    BookSettings bookInfo;
    String bookId;
    /**
     * Holds the size from the previous layout and is compared with the new bounds in
     * needsRerender. The reference is final, so it can only be changed in place.
     */
    final Rect lastBounds;
    /**
     * True between beginRender and endRender, so onPageChanged and releaseBitmaps are each sent
     * once per layout.
     */
    boolean renderingStarted;
    /**
     * Set when layoutPages throws. Like released, this class never clears it, so one renderer
     * error leaves the object unusable for good.
     */
    boolean errored;
    /**
     * When true, loadBookInfo and getPageCount call the renderer directly even on the main thread
     * instead of blocking on an executor task. renderWithForm resets it to false.
     */
    boolean skipMainLoop;
    Handler mainHandler;
    ExecutorService executor;
    RenderListener listener;
    HBBookForm bookForm;
    private boolean released;
    private List annotationList;

    /**
     * Returns the value of layoutPages. It returns 0 instead when the object is unusable before or
     * after the layout, or when the renderer throws. The previous layout's bitmaps are released
     * first, and beginRender runs only if no release or error happened while layoutPages ran.
     */
    final int renderPage(Rect rect, long charIndex, float density, int renderOption, boolean isEpub, boolean isPdf, HBFont regularFont, HBFont italicFont, int rotation) {
        int result = 0;
        if (!isUnusable()) {
            try {
                int rendered;
                endRender();
                // A negative character index is clamped, so -5 lays out from index 0.
                if (charIndex < 0) {
                    charIndex = 0;
                }
                RenderRequest create = RenderRequest.create(computeRenderSize(rect, isPdf, isEpub), charIndex, density, renderOption, isPdf, regularFont, italicFont, getRenderMode(), rotation);
                rendered = this.renderer.layoutPages(create);
                if (!isUnusable()) {
                    beginRender();
                    result = rendered;
                }
            } catch (RendererException e) {
                DebugLog.log(e, e.getMessage());
                // From here on every guarded call is a no-op; the exception itself goes to the
                // main thread.
                this.errored = true;
                this.mainHandler.post(new RendererErrorRunnable(this, e));
            }
        }
        return result;
    }

    /**
     * With pageIndex 0 the bounds are only turned portrait, so 1000x800 becomes 800x1000.
     * Otherwise the width is halved for PDF. Unless it is EPUB, the height becomes width times √2,
     * scaled down to fit. Example, 1000x600 neither PDF nor EPUB: height 1414.2, scale
     * min(1000/1000, 600/1414.2) = 0.424, result 424x600.
     */
    private Rect computeRenderSize(Rect bounds, boolean isPdf, boolean isEpub) {
        float width = (float) bounds.width();
        float height = (float) bounds.height();
        float targetWidth = Math.min(width, height);
        float targetHeight = Math.max(width, height);
        if (this.bookInfo.getPageIndex() != 0) {
            float pageWidth = width;
            if (isPdf) {
                pageWidth /= 2.0f;
            }
            targetWidth = pageWidth;
            targetHeight = height;
            if (!isEpub) {
                // keep a 1:√2 page aspect ratio within the bounds
                targetHeight = pageWidth * ((float) Math.sqrt(2.0d));
                float scale = Math.min(pageWidth / targetWidth, height / targetHeight);
                targetWidth = pageWidth * scale;
                targetHeight *= scale;
            }
        }
        return new Rect(0, 0, Math.round(targetWidth), Math.round(targetHeight));
    }

    /**
     * Always true while bookForm is null. With pageIndex 0, a label other than "PDF" and the same
     * facing or non-facing layout, it returns false even if the bounds changed. Otherwise it is
     * true when the bounds or the form differ.
     */
    private boolean needsRerender(HBBookForm nextForm, Rect bounds) {
        boolean needsUpdate = true;
        if (this.bookForm != null) {
            if (this.bookInfo.getPageIndex() == 0 && !"PDF".equals(this.bookInfo.getLabel()) && isFacingLayout(this.bookForm) == isFacingLayout(nextForm)) {
                needsUpdate = false;
            } else {
                boolean formChanged = !ViewerUtils.isSameBookForm(this.bookForm, nextForm);
                needsUpdate = !this.lastBounds.equals(bounds) | formChanged;
            }
        }
        return needsUpdate;
    }

    /**
     * Types 0, 2, 4 and 5 count as not single; every other value, unknown ones included, counts as
     * single.
     */
    static boolean isSingleLayout(HBBookForm bookForm) {
        switch (bookForm.getLayoutType()) {
            case 0:
            case 2:
            case 4:
            case 5:
                return false;
            default:
                return true;
        }
    }

    /**
     * Types 2 and 5 are facing but not single, while 3, 9 and 11 are both facing and single.
     */
    static boolean isFacingLayout(HBBookForm bookForm) {
        switch (bookForm.getLayoutType()) {
            case 2:
            case 3:
            case 5:
            case 9:
            case 11:
                return true;
            default:
                return false;
        }
    }

    private void beginRender() {
        if (!isUnusable() && !this.renderingStarted) {
            this.renderer.onPageChanged(2);
            this.renderingStarted = true;
        }
    }

    /**
     * Does nothing before the first layout has begun, so the first renderPage releases no bitmaps.
     */
    private void endRender() {
        if (!isUnusable() && this.renderingStarted) {
            this.renderer.releaseBitmaps();
            this.renderingStarted = false;
        }
    }

    /**
     * Maps the screen size class to the mode passed in the RenderRequest: large gives 1, extra
     * large gives 2, anything else gives 0.
     */
    private int getRenderMode() {
        switch (ViewerUtils.getScreenLayout()) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return 1;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return 2;
            default:
                return 0;
        }
    }

    final boolean isUnusable() {
        return this.released || this.errored;
    }

    /**
     * The renderer is created by a task on the executor, so it can still be null right after
     * construction. setAnnotations and setCurrentPage check for this.
     */
    public AsyncPageRenderer(HBReader reader, RenderListener listener) {
        this.bookForm = null;
        this.lastBounds = new Rect();
        this.renderingStarted = false;
        this.released = false;
        this.errored = false;
        this.skipMainLoop = false;
        this.listener = listener;
        this.mainHandler = ViewerUtils.getMainHandler();
        this.executor = ViewerUtils.getExecutor();
        this.executor.execute(new RendererInitTask(this, reader));
    }

    /**
     * Blocks the caller with no timeout until the index task ends. Being unusable, an interrupt or
     * a throwing task all return 0, the same value as a real first index.
     */
    public int getPageIndex(long position) {
        if (isUnusable()) {
            return 0;
        }
        try {
            FutureTask task = new FutureTask(new PageIndexCallable(this, position));
            this.executor.execute(task);
            return ((Integer) task.get()).intValue();
        } catch (InterruptedException e) {
            DebugLog.log(e);
            return 0;
        } catch (ExecutionException e2) {
            DebugLog.log(e2);
            return 0;
        }
    }

    /**
     * Unlike most queries, this calls the renderer on the caller's thread. Null comes back when
     * unusable, before the renderer exists, or when the renderer throws.
     */
    public ViewState getPageInfo(int pageIndex) {
        if (isUnusable() || this.renderer == null) {
            return null;
        }
        try {
            return this.renderer.getPageInfo(pageIndex);
        } catch (RendererException e) {
            DebugLog.log(e);
            return null;
        }
    }

    /**
     * Only builds the thumbnail; nothing renders until its execute is called.
     */
    public HBPageThumbnail createRegionThumbnail(int rotation, int maxWidth, int maxHeight) {
        return isUnusable() ? null : new RegionThumbnail(this, maxWidth, maxHeight, rotation);
    }

    /**
     * Waits at most 1000 ms for the hit test on the executor. Null is returned when unusable,
     * interrupted, timed out or when the test throws.
     */
    public PageHit renderAtPoint(int pageIndex, PointF point, boolean flag) {
        PageHit pageHit;
        PageHit noHit = null;
        if (isUnusable()) {
            return noHit;
        }
        try {
            FutureTask task = new FutureTask(new HitTestCallable(this, pageIndex, point, flag));
            this.executor.execute(task);
            pageHit = (PageHit) task.get(1000L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            DebugLog.log(e);
            pageHit = noHit;
        } catch (ExecutionException e1) {
            DebugLog.log(e1);
            pageHit = noHit;
        } catch (TimeoutException e2) {
            DebugLog.log(e2);
            pageHit = noHit;
        }
        return pageHit;
    }

    /**
     * Queues the render and returns the task at once, so the caller can still cancel it before it
     * starts.
     */
    public RenderTask renderToBitmap(Bitmap bitmap, RectF rectF, int rotation, RenderCallback callback) {
        if (this.released || this.errored) {
            return null;
        }
        RenderResult renderPass = new RenderResult();
        renderPass.bitmap = bitmap;
        renderPass.rect = rectF;
        renderPass.pageIndex = rotation;
        PageRenderTask pageRenderTask = new PageRenderTask(this, renderPass, callback);
        this.executor.execute(pageRenderTask);
        return pageRenderTask;
    }

    /**
     * released is set before the references are cleared, so queued tasks that check isUnusable
     * skip their work. The renderer itself is torn down on the executor, not on the caller's
     * thread.
     */
    public void release() {
        this.released = true;
        this.listener = null;
        this.bookInfo = null;
        this.bookForm = null;
        this.annotationList = null;
        this.executor.execute(new RendererReleaseRunnable(this));
    }

    public void renderAtPointAsync(int pageIndex, PointF point) {
        if (!isUnusable()) {
            this.executor.execute(new RenderAtPointTask(this, point, pageIndex));
        }
    }

    public void loadBookAsync(String string, int rotation) {
        if (!isUnusable()) {
            this.executor.execute(new TextSearchRunnable(this, string, rotation));
        }
    }

    /**
     * The list is kept for getAnnotations even when the renderer is not ready yet. In that case a task
     * on the executor forwards it.
     */
    public void setAnnotations(List pages) {
        if (!isUnusable()) {
            this.annotationList = pages;
            if (this.renderer == null) {
                this.executor.execute(new PendingPagesTask(this, pages));
            } else {
                this.renderer.setAnnotations(pages);
            }
        }
    }

    /**
     * Rounds rectF to whole pixels, so (0.4, 0, 799.6, 1000.5) becomes (0, 0, 800, 1001). It
     * decides on the calling thread whether a re-layout is needed, then hands that decision, the
     * bounds and the form to an executor task. It returns that same decision.
     */
    public boolean renderWithForm(HBBookForm form, long charIndex, RectF rectF) {
        if (isUnusable()) {
            return false;
        }
        Rect bounds = new Rect();
        rectF.round(bounds);
        boolean formChanged = needsRerender(form, bounds);
        this.skipMainLoop = false;
        this.executor.execute(new BookFormApplyRunnable(this, formChanged, charIndex, bounds, form));
        return formChanged;
    }

    /**
     * Returns the cached settings if set. Otherwise it runs loadBookInfo and returns whatever
     * bookInfo then holds, which is still null when unusable.
     */
    public BookSettings getBookInfo() {
        if (this.bookInfo != null) {
            return this.bookInfo;
        }
        loadBookInfo();
        return this.bookInfo;
    }

    public HBPageThumbnail createPageThumbnail(int index) {
        return isUnusable() ? null : new RendererPageThumbnail(this, index);
    }

    public void renderBackAtPointAsync(int pageIndex, PointF point) {
        if (!isUnusable()) {
            this.executor.execute(new RenderBackAtPointTask(this, point, pageIndex));
        }
    }

    public PageLayer getPageData(int pageIndex) {
        return isUnusable() ? null : this.renderer.pageState(pageIndex);
    }

    /**
     * Off the main thread, or with skipMainLoop set, the settings are read from the renderer
     * directly. On the main thread, loading runs as RendererPageLoader on the executor and the
     * caller blocks until it ends. Failures are only logged.
     */
    public void loadBookInfo() {
        if (!isUnusable()) {
            if (this.skipMainLoop || Looper.myLooper() != Looper.getMainLooper()) {
                this.bookInfo = this.renderer.getBookInfo();
                return;
            }
            FutureTask<Object> loadResources = new FutureTask(new RendererPageLoader(this));
            this.executor.execute(loadResources);
            try {
                loadResources.get();
            } catch (InterruptedException e) {
                DebugLog.log(e);
            } catch (ExecutionException e2) {
                DebugLog.log(e2);
            }
        }
    }

    /**
     * Returns -1 when unusable but 0 when the executor task is interrupted or throws. The direct
     * path is taken off the main thread or with skipMainLoop set.
     */
    public int getPageCount() {
        if (isUnusable()) {
            return -1;
        }
        int count;
        if (this.skipMainLoop || Looper.myLooper() != Looper.getMainLooper()) {
            count = this.renderer.pageCount();
            return count;
        }
        FutureTask task = new FutureTask(new PageCountCallable(this));
        this.executor.execute(task);
        try {
            count = ((Integer) task.get()).intValue();
            return count;
        } catch (InterruptedException e) {
            DebugLog.log(e);
            return 0;
        } catch (ExecutionException e2) {
            DebugLog.log(e2);
            return 0;
        }
    }

    public void prefetchPage(int pageIndex) {
        if (!isUnusable()) {
            this.executor.execute(new PageIndexRunnable(this, pageIndex));
        }
    }

    public void refreshRenderer() {
        if (!isUnusable()) {
            this.executor.execute(new RendererCloseRunnable(this));
        }
    }

    public void setRenderMode(int mode) {
        if (!isUnusable()) {
            this.executor.execute(new CharacterIndexRunnable(this, mode));
        }
    }

    /**
     * Returns the list last accepted by setAnnotations, or null after release.
     */
    public List getAnnotations() {
        return this.annotationList;
    }

    public void setCurrentPage(int index) {
        if (!isUnusable()) {
            if (this.renderer != null) {
                this.renderer.applyColorFilter(index);
            } else {
                this.executor.execute(new PageNavigateRunnable(this, index));
            }
        }
    }

    public void recycleRenderer() {
        if (!isUnusable()) {
            this.executor.execute(new RecycleRendererTask(this));
        }
    }

    /**
     * A queued render that can be cancelled until it starts.
     */
    public interface RenderTask {
        boolean cancel();

        Object getResult();
    }

    /**
     * Receives a render's outcome on the main thread.
     */
    public interface RenderCallback {
        enum RenderState {
            Rendered, NotReady, Failed, Canceled
        }

        void onRenderResult(RenderTask task, RenderState state);
    }

    /**
     * What to render: the target bitmap, the page area to draw into it and the page.
     */
    public static class RenderResult {
        public Bitmap bitmap;
        public RectF rect;
        public int pageIndex;
    }
}
