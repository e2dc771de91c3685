/*
 * Supplies the state and default behaviour shared by the renderers: a page layer manager tied to
 * one BookSettings instance, a page cache, a render listener and an optional reader. Hit areas,
 * text selection, annotations and search-highlight resets are handed to the page layer manager.
 * Search methods return -1 and hitTest returns null unless a subclass overrides them. renderInto
 * only wraps the bitmap in a Canvas and defers to the subclass's drawOverlay. release closes the
 * reader only when this object owns it, then drops the settings and cache and marks the renderer
 * closed.
 */
package jp.co.sydatra.ebook.core.renderer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.LinkedHashMap;
import java.util.List;

import jp.co.sydatra.ebook.core.model.BookSettings;
import jp.co.sydatra.ebook.core.common.reader.HBReader;
import jp.co.sydatra.ebook.core.renderer.b.PageLayerManager;
import jp.co.sydatra.ebook.core.renderer.b.PageLayer;
import jp.co.sydatra.ebook.core.view.RenderListener;

public abstract class BaseRenderer implements Renderer {

    /**
     * Receives the same BookSettings instance that getBookInfo returns, so both see the same
     * settings object.
     */
    protected final PageLayerManager pageTable;
    protected BookSettings bookInfo;
    protected boolean ownsReader = true;
    /**
     * Raw map filled by subclasses; XmdfRenderer keys it by page index and clears it whenever page
     * geometry changes.
     */
    protected LinkedHashMap pageCache;
    protected RenderListener progressListener;
    protected int rotation = 0;
    protected boolean closed = false;
    protected HBReader reader;
    protected boolean flag = false;

    /**
     * ownsReader decides whether release closes the given reader.
     */
    protected BaseRenderer(HBReader reader, boolean ownsReader) {
        this.ownsReader = ownsReader;
        this.reader = reader;
        bookInfo = new BookSettings();
        pageCache = new LinkedHashMap();
        pageTable = new PageLayerManager();
        // Must run after bookInfo is created, because the manager is handed that instance.
        pageTable.setDocument(bookInfo);
    }

    @Override
    public int pageAtCharIndex(long charIndex) {
        // Default mapping truncates the index to an int, so char index 5 maps to page 5.
        return (int) charIndex;
    }

    @Override
    public long searchText(String text, int fromPage) {
        return -1L;
    }

    @Override
    public Bitmap renderInto(Bitmap bitmap, RectF screenBounds, int pageIndex) {
        Canvas canvas = new Canvas(bitmap);
        // Always passes true for isCommittedScroll and draws straight into the caller's bitmap,
        // which is also the return value.
        drawOverlay(canvas, screenBounds, true, pageIndex);
        return bitmap;
    }

    @Override
    public HitArea hitAreaAt(int page, Point location) {
        return pageTable.selectAtPoint(page, location);
    }

    @Override
    public Renderer.PageHit hitTest(int page,
                                    PointF localPoint,
                                    boolean isTouch) {
        return null;
    }

    @Override
    public void release() {
        // The reader is set to null even when it is not owned, so a second release never closes it
        // again.
        if (reader != null) {
            if (ownsReader) {
                reader.close();
            }
            reader = null;
        }
        bookInfo = null;
        pageCache = null;
        closed = true;
    }

    @Override
    public void setAnnotations(List annotations) {
        pageTable.setAnnotations(annotations);
    }

    @Override
    public void setRenderListener(RenderListener listener) {
        progressListener = listener;
    }

    @Override
    public long nextMatch(String text, int fromPage) {
        return -1L;
    }

    @Override
    public BookSettings getBookInfo() {
        return bookInfo;
    }

    @Override
    public PageLayer pageState(int page) {
        return pageTable.getPageLayer(page);
    }

    @Override
    public Renderer.HitArea hitAreaOf(int page, Point location) {
        return pageTable.selectText(page, location);
    }

    @Override
    public boolean isReadyToRender(int page) {
        return true;
    }

    @Override
    public long previousMatch(String text, int fromPage) {
        return -1L;
    }

    @Override
    public void clearSearchText() {
        pageTable.clearSearchText();
    }

    @Override
    public boolean applyColorFilter(int rule) {
        // The rule is stored in rotation, which XmdfRenderer.drawOverlay reads to pick its drawing
        // path.
        rotation = rule;
        pageTable.setLayoutMode(rule);
        // Returns false here; XmdfRenderer's override returns true once it has also set its paint
        // filter.
        return false;
    }

    @Override
    public void refresh() {
        pageTable.clearSelection();
    }

    @Override
    protected void finalize() throws Throwable {
        // Because release can run here after an explicit call, subclasses such as XmdfRenderer
        // guard their own close with the closed flag.
        release();
        super.finalize();
    }

}
