/*
 * Drives a native page-layout engine through JNI and adapts it to the Renderer interface.
 * layoutPages loads the body and ruby fonts when they change, calls native parse with the page
 * size and scale, and fills the shared BookSettings from native metadata. The episode lists, the
 * page layers and the current PageHit are filled through the public add* methods while native
 * calls such as parse, getIndexList, tapToPage and render run. A nonzero command id from parse
 * schedules a background page count, and finishPageCount accepts only that id before refreshing
 * chapters and posting an XmdfPageTask to the main handler. Pages are drawn into one reused bitmap
 * and scaled onto the target canvas.
 */
package jp.co.sydatra.ebook.core.renderer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import jp.co.sydatra.ebook.core.ViewerUtils;
import jp.co.sydatra.ebook.core.model.BookSettings;
import jp.co.sydatra.ebook.core.model.ViewState;
import jp.co.sydatra.ebook.core.common.config.HBFont;
import jp.co.sydatra.ebook.core.renderer.io.ResettableInputStream;
import jp.co.sydatra.ebook.core.renderer.text.ImageAttribute;
import jp.co.sydatra.ebook.core.renderer.text.TextAttribute;
import jp.co.sydatra.ebook.core.util.DebugLog;

public class XmdfRenderer extends BaseRenderer {

    /**
     * Parallel lists: entry i of episodeNames and entry i of episodeIndexes describe the same
     * chapter. Both are cleared before each refill.
     */
    private List episodeNames = new ArrayList();
    private List episodeIndexes = new ArrayList();

    private HBFont currentFont;
    private HBFont currentRubyFont;

    /**
     * Page of the last hitTest, so addAnchorRect highlights on the page that was tapped.
     */
    private int tapPage;
    /**
     * Created fresh by hitTest before the native tap or touch call, so anchor callbacks write into
     * it.
     */
    private PageHit pageHit;

    private ScheduledExecutorService scheduler;
    private Runnable reflowRunnable;

    private Bitmap pageBitmap;
    private Point pageSize;
    private Paint grayPaint = new Paint();

    /**
     * Zero means no background count is pending. finishPageCount ignores any other id, so results
     * from an earlier layout are dropped. release resets it to 0.
     */
    private int asyncCmdId;

    static {
        // Runs once, at class initialization, before any native method of this class can be
        // called.
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("skialocal");
        System.loadLibrary("xmdf_skia");
    }

    /**
     * Passes no reader, so the reader branch of BaseRenderer.release does nothing for this
     * class.
     */
    protected XmdfRenderer() {
        super(null, false);
    }

    @Override
    public int pageAtCharIndex(long charIndex) {
        return getPageAtCharIndex(charIndex);
    }

    @Override
    public int layoutPages(RenderRequest request) throws RendererException {
        // Cached ViewState objects describe the old geometry, so they are discarded before the new
        // size is applied.
        pageCache.clear();
        Rect rect = request.getRect();
        int width = rect.width();
        int height = rect.height();
        bookInfo.setSize(width, height);
        pageSize = new Point(width, height);
        clearSearchText();
        HBFont font = request.getFont();
        // A null currentFont forces a load on the first call and after release. A null
        // request font falls back to the first system font that exists.
        if (currentFont == null || !currentFont.contentEquals(font)) {
            if (font == null) {
                font = FontFactory.createDefaultFont();
            }
            loadFont(FontFactory.createFontSource(font), false);
            currentFont = font;
        }
        HBFont rubyFont = request.getSecondaryFont();
        if (currentRubyFont == null || !currentRubyFont.contentEquals(rubyFont)) {
            if (rubyFont == null) {
                rubyFont = FontFactory.createDefaultFont();
            }
            loadFont(FontFactory.createFontSource(rubyFont), true);
            currentRubyFont = rubyFont;
        }
        episodeNames.clear();
        episodeIndexes.clear();

        // 縦横指定あり
        int binding = request.getBinding();
        // A binding of 0 in the request means the book's own initial binding is used.
        if (binding == 0) {
            binding = getInitialBinding();
        }
        int w = pageSize.x;
        int h = pageSize.y;
        // 漫画画像の時
        if (isComic()) {
            // Comic content is parsed at the engine's base size instead of the view size.
            int[] baseSize = getBaseSize();
            w = baseSize[0];
            h = baseSize[1];
        }

        float scale = scaleFontSize(request.getScale(), request.isFixedLayout(), request.getLayoutMode());
        long charIndex = request.getCharIndex();

        asyncCmdId = parse(w,
                h, scale, binding, charIndex, request.getDirection());
        boolean async = asyncCmdId != 0;
        int pageAtCharIndex = getPageAtCharIndex(charIndex);
        // A negative page from the engine is clamped, so -1 becomes page 0.
        pageAtCharIndex = pageAtCharIndex < 0 ? 0 : pageAtCharIndex;
        String[] episodeMetas = (String[]) episodeNames.toArray(new String[episodeNames.size()]);
        long[] charIndexMetas = new long[episodeIndexes.size()];
        for (int i = 0; i < episodeIndexes.size(); i++) {
            charIndexMetas[i] = (Long) episodeIndexes.get(i);
        }
        BookSettings emptyResource = bookInfo;
        // A placeholder count of 1; pageCount asks the engine directly.
        emptyResource.setPageCount(1);
        emptyResource.setTitle(getBookTitle());
        emptyResource.setSubtitle(getBookAuthor());
        emptyResource.setChapters(episodeMetas, charIndexMetas);
        emptyResource.setScale(request.getScale());
        emptyResource.setColumnCount(getBinding());
        // 1 marks a background count in progress; setNombreEnabled reads it and finishPageCount
        // sets it back to 0.
        int selectedIndex = async ? 1 : 0;
        emptyResource.setSelectedIndex(selectedIndex);
        if (async) {
            DebugLog.debug("backgroundReflow - asyncCmdId=" + asyncCmdId);
        }
        long timeStamp = getMainCharacterCount();
        emptyResource.setTimestamp(timeStamp);

        if (isComic()) {
            final int[] baseSize = getBaseSize();
            pageSize.set(baseSize[0], baseSize[1]);
            emptyResource.setSize(baseSize[0], baseSize[1]);
            emptyResource.setPagingEnabled(true);
            emptyResource.setZoomEnabled(true);
            emptyResource.setPageIndex(0);
            emptyResource.setPosition(0);
            emptyResource.setOffline(false);
        } else {
            emptyResource.setZoomEnabled(false);
            emptyResource.setPageIndex(1);
            emptyResource.setPosition(2);
            emptyResource.setOffline(true);
        }

        // Overwrites the paging flag set in either branch, so the value from isForceBinding is the
        // one that remains.
        emptyResource.setPagingEnabled(isForceBinding());
        if(async) {
            DebugLog.debug("reflow start! ");
            // Runs the reflow 100 ms later, after this method has already returned the starting
            // page.
            scheduler.schedule(reflowRunnable, 100, TimeUnit.MILLISECONDS);
        }
        return pageAtCharIndex;
    }

    @Override
    public long searchText(String keyword, int fromPage) {
        // The page table gets the keyword so its highlights follow the search; the match position
        // comes from the native search.
        pageTable.setSearchText(keyword);
        return search(keyword, fromPage);
    }

    @Override
    public Bitmap createThumbnail(int width, int height) {
        try {
            // A font failure is only logged, and rendering the thumbnail is still attempted.
            loadFont(FontFactory.createFontSource(FontFactory.createDefaultFont()), false);
        } catch (RendererException e) {
            DebugLog.error(e);
        }
        Bitmap thumbnail = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        int[] size = new int[2];
        renderThumbnail(thumbnail, size);
        // The native call writes the used area into size. With a 300x400 bitmap and size
        // {200,400}, a 200x400 copy is returned and the large bitmap recycled; a zero dimension
        // returns null.
        if (size[0] != 0 && size[1] != 0) {
            Bitmap bitmap = Bitmap.createBitmap(thumbnail, 0, 0, size[0],
                    size[1]);
            thumbnail.recycle();
            thumbnail = null;
            return bitmap;
        }
        return null;
    }

    @Override
    public PageHit hitTest(int page, PointF localPoint, boolean isTouch) {
        PageHit pageHit = null;
        // Pages unknown to the page table return null. Hit regions from a previous tap are cleared
        // first.
        if (pageTable.hasPage(page)) {
            tapPage = page;
            pageTable.clearHitRegions();
            this.pageHit = new PageHit();
            if (localPoint != null) {
                if (isTouch) {
                    // For touches, a false result from the engine discards the engine hit, so only
                    // an annotation hit can still be returned.
                    if (!touchToPage(page, (int) localPoint.x, (int) localPoint.y)) {
                        this.pageHit = null;
                    }
                } else {
                    tapToPage(page, (int) localPoint.x, (int) localPoint.y);
                }
                pageHit = pageTable.findHit(page, localPoint, isTouch);
                // An annotation found by the page table takes priority over any link the engine
                // reported.
                if (pageHit != null && pageHit.getKind() == PageHit.HitType.ANNOTATION) {
                    return pageHit;
                }
                pageHit = this.pageHit;
            }
        }
        return pageHit;
    }

    @Override
    public void release() {
        // Clearing the fonts forces the next layoutPages to load them again.
        currentFont = null;
        currentRubyFont = null;
        asyncCmdId = 0;
        // The guard keeps the native close from running twice when finalize calls release after an
        // explicit release.
        if (!closed) {
            close();
        }
        super.release();
    }

    @Override
    public void drawOverlay(Canvas canvas, RectF screenBounds, boolean isCommittedScroll, int pageIndex) {
        Bitmap bitmap = renderPage(pageIndex);
        if (bitmap != null) {
            // Maps bitmap pixels onto the screen rect: 1080 screen pixels over a 540-pixel bitmap
            // gives sx = 2.
            float sx = screenBounds.width() / bitmap.getWidth();
            float sy = screenBounds.height() / bitmap.getHeight();
            switch (rotation) {
                // Rules 0 and 1 draw the whole page through grayPaint's filter.
                case 0:
                case 1:
                    canvas.save();
                    canvas.scale(sx, sy);
                    canvas.drawBitmap(bitmap, 0.0F, 0.0F, this.grayPaint);
                    canvas.restore();
                    break;
                default:
                    // Other rules draw the image regions without a paint, so they keep their
                    // colours, and filter only the rest of the page through grayPaint.
                    Path region = pageTable.getPageLayer(pageIndex).getImageBounds();
                    canvas.save();
                    canvas.scale(sx, sy);
                    canvas.clipPath(region);
                    canvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
                    canvas.restore();
                    canvas.save();
                    canvas.scale(sx, sy);
                    canvas.clipPath(region, Region.Op.DIFFERENCE);
                    canvas.drawBitmap(bitmap, 0.0F, 0.0F, this.grayPaint);
                    canvas.restore();
                    break;
            }
        } else {
            // A missing page bitmap leaves a blank white page.
            canvas.drawColor(Color.WHITE);
        }
    }

    public void addText(int ch, int indexA, int indexB, int left, int top,
                        int right, int bottom, boolean vertical) {
        // The code point is narrowed to one char, so values above 0xFFFF keep only their low 16
        // bits.
        char[] text = {(char) ch};
        Rect bounds = new Rect(left, top, right, bottom);
        // indexA forms the high 32 bits and indexB the low ones: indexA 1 and indexB 5 give
        // 4294967301.
        long index = (((long) indexA) << 32) | indexB;
        TextAttribute text2 = new TextAttribute(text, bounds, index);
        pageTable.addText(text2);
    }

    public void addImage(int left, int top, int right, int bottom) {
        Rect region = new Rect(left, top, right, bottom);
        ImageAttribute image = new ImageAttribute(region);
        pageTable.addImage(image);
    }

    public void addEpisode(String name, long index) {
        episodeNames.add(name);
        episodeIndexes.add(Long.valueOf(index));
    }

    public void addAnchorResultUrl(String url) {
        // Writes into the PageHit that hitTest created for the current tap.
        this.pageHit.setUrl(url, PageHit.HitType.URL);
    }

    public void addAnchorResultIndex(long index) {
        this.pageHit.setCharIndex(index);
    }

    public void addAnchorRect(int left, int top, int right, int bottom) {
        pageTable.addHighlightRect(tapPage, left, top, right, bottom);
    }

    @Override
    public long nextMatch(String keyword, int fromPage) {
        pageTable.setSearchText(keyword);
        return next(keyword, fromPage);
    }

    @Override
    public long previousMatch(String keyword, int fromPage) {
        pageTable.setSearchText(keyword);
        return prev(keyword, fromPage);
    }

    @Override
    public boolean applyColorFilter(int rule) {
        // Comic pages are left unfiltered, and false reports that no filter was applied.
        if (isComic()) {
            return false;
        }
        super.applyColorFilter(rule);
        // drawOverlay paints through grayPaint, so the new filter shows on the next draw.
        grayPaint.setColorFilter(ColorFilters.create(rule));
        return true;
    }

    @Override
    public ViewState getPageInfo(int page) {
        int maxPage = pageCount();
        if (page >= maxPage) {
            return null;
        }
        ViewState viewState = (ViewState) pageCache.get(page);
        if (viewState != null) {
            return viewState;
        }
        int prev = page - 1;
        // Neighbours of page 9 in a 10-page book are 8 and -1; page 0 gets -1 as its previous
        // page.
        int nxt = page < maxPage - 1 ? page + 1 : -1;
        long charIndex = getCharIndexAtPage(page);
        viewState = new ViewState();
        viewState.setMargins(page, prev, nxt);
        viewState.setTimestamp(charIndex);
        viewState.setZoom(page);
        viewState.setPage(bookInfo.getColumnCount());
        int[] size = getPageSize(page);
        viewState.setViewSize(size[0], size[1]);
        // Stays cached until layoutPages or finishPageCount clears the cache.
        pageCache.put(page, viewState);
        return viewState;
    }

    @Override
    public int pageCount() {
        return getPageCount();
    }

    /**
     * Lazily allocates one shared bitmap at pageSize; the argument is not used. A new size takes
     * effect only after releaseBitmaps frees the old bitmap.
     */
    @Override
    public void onPageChanged(int page) {
        if (pageBitmap == null) {
            pageBitmap = ViewerUtils.createBitmap(pageSize.x, pageSize.y, ViewerUtils.getBitmapConfig());
        }
    }

    public Bitmap renderPage(int pageIndex) {
        // The same bitmap is returned on every call, so a caller's earlier result is overwritten
        // by the next render.
        onPageChanged(0);
        // Sets the current page on the page table before the native render, so layer data reported
        // during rendering can go to that page.
        pageTable.setCurrentPage(pageIndex);
        render(this.pageBitmap, pageIndex);
        return this.pageBitmap;
    }

    @Override
    public void releaseBitmaps() {
        if (pageBitmap != null) {
            pageBitmap.recycle();
            pageBitmap = null;
        }
    }

    public void finishPageCount(int pageCount, int cmdId) {
        // A count from a superseded layout has a different id and is ignored.
        if (cmdId == asyncCmdId) {
            pageCache.clear();
            episodeNames.clear();
            episodeIndexes.clear();
            // Refills both episode lists, which were cleared just above.
            getIndexList();
            String[] episodeMetas = (String[]) episodeNames.toArray(new String[episodeNames.size()]);
            long[] charIndexMetas = new long[episodeIndexes.size()];
            for (int i = 0; i < episodeIndexes.size(); i++) {
                charIndexMetas[i] = (Long) episodeIndexes.get(i);
            }
            BookSettings emptyResource = bookInfo;
            emptyResource.setChapters(episodeMetas, charIndexMetas);
            emptyResource.setSelectedIndex(0);
            if (progressListener != null) {
                // The listener is notified later on the main handler, not on the calling thread.
                ViewerUtils.getMainHandler().post(new XmdfPageTask(this, pageCount));
            }
        }
    }

    private void loadFont(RenderSources.BookSource source, boolean forRuby)
            throws RendererException {
        try {
            // An IOException from opening the source becomes a RendererException of type
            // PARSE_CONTENT_ERROR.
            loadFontFromFontStream(new XmdfResettableStream(this, source.open()),
                    source.getName(), forRuby);
        } catch (IOException e) {
            DebugLog.error(e);
            throw new RendererException(RendererException.ErrorType.PARSE_CONTENT_ERROR,
                    "Failed to load font.", e);
        }
    }

    private float scaleFontSize(float baseScale, boolean vertical,
                                int screenType) {
        // NEGATIVE_INFINITY maps to 1.0. Otherwise the scale is 1.1 times the base, or 1.32 times
        // when screenType is 1 or 2 and the second argument, which layoutPages fills from
        // isFixedLayout, is false: a base of 1.0 gives 1.1 or 1.32.
        if (baseScale == Float.NEGATIVE_INFINITY) {
            return 1.0F;
        }
        float scale = baseScale * 1.1F;
        if (screenType == 1 || screenType == 2) {
            if (!vertical) {
                scale = baseScale * 1.32F;
            }
        }
        return scale;
    }

    private native int parse(int width, int height, float scale, int binding, long charIndex, int option);

    private native int[] getPageSize(int page);

    public native long getCharIndexAtPage(int page);

    private native boolean tapToPage(int page, int x, int y);

    private native boolean touchToPage(int page, int x, int y);

    private native long search(String keyword, int fromPage);

    private native long next(String keyword, int fromPage);

    private native long prev(String keyword, int fromPage);

    private native void render(Bitmap bitmap, int page);

    private native void renderThumbnail(Bitmap bitmap, int[] size);

    private native void loadFontFromFontStream(ResettableInputStream stream, String familyName, boolean forRuby);

    private native void close();

    private native boolean isComic();

    private native boolean isForceBinding();

    private native int getPageCount();

    private native int getBinding();

    private native int getInitialBinding();

    private native String getBookTitle();

    private native String getBookAuthor();

    private native int[] getBaseSize();

    private native long getMainCharacterCount();

    private native int getPageAtCharIndex(long charIndex);

    private native void getIndexList();

    /**
     * Forced to false while a background reflow is running. A page not yet cached by getPageInfo
     * is left alone.
     */
    public void setNombreEnabled(boolean enabled, int pageIndex) {
        // Any nonzero selected index, set while a background count runs, turns the flag off.
        enabled &= bookInfo.getSelectedIndex() == 0;
        ViewState ps = (ViewState) pageCache.get(pageIndex);
        if (ps != null) {
            ps.setLoaded(enabled);
        }
    }

}
