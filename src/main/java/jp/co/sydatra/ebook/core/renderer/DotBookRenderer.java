/*
 * Displays .book content through the engine. The constructor opens the first .book entry.
 * layoutPages turns a RenderRequest into ReflowOptions, fills chapter data and reflows pages up to
 * the requested character index. renderInto draws one of those pages into a bitmap and records its
 * characters, images and links in pageTable. pageEntries, reflower and fontManager are shared by
 * these steps, and renderLock keeps reflowing from overlapping page drawing. layoutPages must run
 * before page, render or search calls, because they index into pageEntries.
 */
package jp.co.sydatra.ebook.core.renderer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.AsyncTask;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantLock;

import jp.co.sydatra.dotbookengine.engine.DotBookEngine;
import jp.co.sydatra.dotbookengine.engine.DotBookEngine.PageBinding;
import jp.co.sydatra.dotbookengine.engine.DotBookEnginePage;
import jp.co.sydatra.dotbookengine.engine.DotBookEnginePageCharacterRunElement;
import jp.co.sydatra.dotbookengine.engine.DotBookEnginePageEntity;
import jp.co.sydatra.dotbookengine.engine.DotBookEnginePageImageElement;
import jp.co.sydatra.dotbookengine.engine.DotBookEnginePageLineElement;
import jp.co.sydatra.dotbookengine.engine.DotBookEngineReflow;
import jp.co.sydatra.dotbookengine.engine.DotBookEngineReflower;
import jp.co.sydatra.dotbookengine.engine.DotBookEngineRendering;
import jp.co.sydatra.dotbookengine.engine.DotBookEngineToc;
import jp.co.sydatra.dotbookengine.engine.MapArea;
import jp.co.sydatra.dotbookengine.engine.Rect2;
import jp.co.sydatra.dotbookengine.engine.ReflowOptions;
import jp.co.sydatra.dotbookengine.engine.OrientationLock;
import jp.co.sydatra.dotbookengine.engine.PageSide;
import jp.co.sydatra.dotbookengine.engine.WritingMode;
import jp.co.sydatra.dotbookengine.engine.TocElement;
import jp.co.sydatra.dotbookengine.engine.CharacterLocation;
import jp.co.sydatra.dotbookengine.graphics.FontManager;
import jp.co.sydatra.ebook.core.R;
import jp.co.sydatra.ebook.core.ViewerUtils;
import jp.co.sydatra.ebook.core.model.ViewState;
import jp.co.sydatra.ebook.core.common.config.HBFont;
import jp.co.sydatra.ebook.core.common.reader.HBBookFile;
import jp.co.sydatra.ebook.core.common.reader.HBReader;
import jp.co.sydatra.ebook.core.renderer.text.ImageAttribute;
import jp.co.sydatra.ebook.core.renderer.text.TextAttribute;
import jp.co.sydatra.ebook.core.util.DebugLog;

/**
 * .book 형식의 이북용 뷰러 클래스 이다.
 */
public class DotBookRenderer extends BaseRenderer {

    /**
     * 페이지 엔트리(엔진 페이지 + 글자 수)를 저장하는 객체 이다.
     */
    static class PageEntry {

        /**
         * Stays null when the constructor gets null. Every entry this class creates wraps a
         * non-null page from the reflower.
         */
        private DotBookEnginePage page = null;
        /**
         * Number of characters counted the last time renderInto drew this page; 0 until then.
         */
        private int charCount = 0;

        public PageEntry(DotBookEnginePage p) {
            super();

            if (p != null) {
                page = p;
            }
        }

        public DotBookEnginePage getPage() {
            return page;
        }

        public int getCharCount() {
            return charCount;
        }

        public void setCharCount(int count) {
            // Negative counts are clamped to 0.
            charCount = count > 0 ? count : 0;
        }
    }

    /**
     * Fair lock around reflower.next in layoutPages and around page drawing in renderInto, so
     * waiting threads take it in arrival order.
     */
    final ReentrantLock renderLock = new ReentrantLock(true);

    private DotBookEngine engine;
    private DotBookEngineReflower reflower;
    private FontManager fontManager;
    /**
     * Pages in reading order. Replaced by a new list on each layoutPages and emptied by release.
     */
    private ArrayList pageEntries = new ArrayList();

    private HBFont primaryFont = null;
    private HBFont secondaryFont = null;

    /**
     * Background task started at the end of layoutPages. It is cancelled before each new layout
     * and on release.
     */
    private AsyncTask prefetchTask = null;

    /**
     * normalPaint carries the color filter from applyColorFilter. clipPaint never gets one here,
     * so image areas drawn with it keep their colors.
     */
    private final Paint normalPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint clipPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * Replaced by the display density in the constructor and used as the base of every layout
     * scale.
     */
    private float lineHeightScale = 1.5f;


    /*
     * 줄 간격 배율을 계산 한다.
     */
    private float scaleLineSpacing(final float scale, boolean width, final int spreadType) {
        // Example: density 2.0 and request scale 1.0 give 2.0, and with spreadType 1 or 2 and
        // width false this becomes 2.6. The result also drives font size and margins, not only
        // line spacing.
        float s = lineHeightScale * scale;
        if ((spreadType == 1
                || spreadType == 2) && !width) {
            s *= 1.3f;
        }
        return s;
    }

    /*
     * 글자 크기를 계산 한다.
     */
    private float fontSizeFor(final int size, final float scale) {
        float fontSize;
        // At scale 2.0, size 1 gives 32.4, size 3 gives 39.6 and any other size gives 36.
        switch (size) {
            case 1:
                fontSize = 18.0f * scale * 0.9f;
                break;
            case 3:
                fontSize = 18.0f * scale * 1.1f;
                break;
            default:
                fontSize = 18.0f * scale;
                break;
        }
        return fontSize;
    }

    /*
     * 페이지 여백을 계산 한다.
     * left, right 는 가로 여백, top, bottom 은 세로 여백 이다.
     */
    private Rect marginsFor(final int size, final float scale, final boolean width,
            final boolean spacing,
            final int spreadType) {
        float horizonOffset = 9.0f * scale;
        float verticalOffset = 9.0f * scale;
        float charSpacing = 9.0f * scale;
        float vOffset, hOffset;
        // Only the outer offsets reach the result: left and right get the horizontal value, top
        // and bottom the vertical one. At scale 2.0 a spread without width gives 80 on every side;
        // otherwise left and right are 40 and top and bottom are 60.
        if ((spreadType == 1
                || spreadType == 2) && !width) {
            vOffset = 40.0f * scale;
            hOffset = 40.0f * scale;
        } else {
            vOffset = 30.0f * scale;
            hOffset = 20.0f * scale;
        }
        return new Rect(Math.round(hOffset), Math.round(vOffset), Math.round(hOffset),
                Math.round(vOffset));
    }

    private void addImageAttribute(int left, int top, int right, int bottom) {
        final Rect r = new Rect(left, top, right, bottom);
        final ImageAttribute img = new ImageAttribute(r);
        pageTable.addImage(img);
    }

    private void addTextAttribute(int javaUtf32, long manIdx, int left, int top, int right,
            int bottom) {
        // Each text attribute holds one char made by narrowing the int.
        final char[] chars = new char[]{(char) javaUtf32};
        final Rect r = new Rect(left, top, right, bottom);
        final TextAttribute text = new TextAttribute(chars, r, manIdx);
        pageTable.addText(text);
    }

    /**
     * Null fonts fall back to the default font before the comparison, so passing nulls, as
     * createThumbnail does, selects the defaults.
     */
    private void setFonts(HBFont primary, HBFont secondary) {
        if (primary == null) {
            primary = FontFactory.createDefaultFont();
        }
        if (secondary == null) {
            secondary = FontFactory.createDefaultFont();
        }

        // The font manager is rebuilt only when a stored font is missing or differs in content.
        // Repeated layouts with equal fonts keep the existing fontManager.
        if (primaryFont == null || secondaryFont == null || !primaryFont.contentEquals(primary)
                || !secondaryFont
                .contentEquals(secondary)) {
            primaryFont = primary;
            secondaryFont = secondary;

            RenderSources.BookSource primarySource = FontFactory.createFontSource(primary);
            RenderSources.BookSource secondarySource = FontFactory.createFontSource(secondary);
            RenderSources.BookSource gaijiSource = FontFactory.createGaijiFontSource();
            RenderSources.BookSource hbFontSource = FontFactory.createHanazonoFontSource();

            fontManager =
                    new FontManagerImpl(this, primarySource, secondarySource, gaijiSource,
                            hbFontSource);
        }
    }

    private static boolean isValidOffset(long manIdx) {
        // Negative values and 0xffffffffL both mean no position; the search and table-of-contents
        // code rely on this test.
        return (0 <= manIdx && manIdx != 0xffffffffL);
    }

    /**
     * 페이지의 대표 위치를 반환 한다.
     *
     * @param pageIdx 페이지 인덱스 이다. 기본으로 0 부터 시작 한다.
     * @return 페이지의 절대 위치를 반환 한다. 범위 밖이면 -1 이다.
     */
    private long pageOffset(final int pageIdx) {
        long pageManIdx = -1;
        // The position is the midpoint between this page's start and the next page's start, or the
        // book's end index for the last page; starts 100 and 300 give 200. It reaches callers
        // through getPageInfo as the page timestamp.
        if (0 <= pageIdx && pageIdx < pageEntries.size()) {
            if (pageIdx < pageEntries.size() - 1) {
                long a = ((PageEntry) pageEntries.get(pageIdx)).getPage().getCharacterIndex();
                long b = ((PageEntry) pageEntries.get(pageIdx + 1)).getPage().getCharacterIndex();
                pageManIdx = (a + b) / 2L;
            } else {
                long c = ((PageEntry) pageEntries.get(pageIdx)).getPage().getCharacterIndex();
                long d = engine.getEndAbsoluteIndex();
                pageManIdx = (c + d) / 2L;
            }
        }
        return pageManIdx;
    }

    /**
     * Returns the last page whose start index is at most manIdx, scanning from page 1. With starts
     * 0, 120 and 250, index 130 stops at 250 and gives 1. An index before page 1's start, or an
     * empty list, gives 0.
     */
    @Override
    public int pageAtCharIndex(long manIdx) {
        int page = 1;
        while (page < pageEntries.size()
                && ((PageEntry) pageEntries.get(page)).getPage().getCharacterIndex() <= manIdx) {
            ++page;
        }
        return page - 1;
    }

    /**
     * 페이지를 나누고, 요청된 위치를 포함하는 페이지 번호를 반환 한다.
     */
    @Override
    public int layoutPages(final RenderRequest request) {
        // Any running prefetch and all cached ViewStates belong to the previous layout, so they
        // are dropped before the new one is built.
        if (prefetchTask != null && !prefetchTask.isCancelled()) {
            prefetchTask.cancel(false);
        }
        pageCache.clear();

        setFonts(request.getFont(), request.getSecondaryFont());

        final boolean isComic = engine.isComic();
        // The derived scale is used for margins, font size, line spacing and bookInfo alike.
        final float scale = scaleLineSpacing(request.getScale(),
                request.isFixedLayout(), request.getLayoutMode());

        final ReflowOptions options = new ReflowOptions();

        // Request binding 2 forces right-to-left vertical and 1 forces left-to-right horizontal.
        // Any other value takes direction and writing mode from the book itself.
        switch (request.getBinding()) {
            case 2:
                options.direction = PageSide.Right;
                options.writingMode = WritingMode.Vertical;
                break;
            case 1:
                options.direction = PageSide.Left;
                options.writingMode = WritingMode.Horizontal;
                break;
            default:
                switch (engine.getPageBinding()) {
                    // Right binding has no break, so it continues into default and sets direction
                    // Right.
                    case Right:
                        bookInfo.setColumnCount(2);
                    default:
                        options.direction = PageSide.Right;
                        break;
                    case Left:
                        options.direction = PageSide.Left;
                        bookInfo.setColumnCount(1);
                        break;
                }
                // With undefined binding the direction follows the text: vertical reads from the
                // right, horizontal from the left.
                switch (engine.getTextOrientation()) {
                    default:
                        options.writingMode = WritingMode.Vertical;
                        if (engine.getPageBinding() == PageBinding.Undefined) {
                            options.direction = PageSide.Right;
                        }
                        break;
                    case Horizontal:
                        options.writingMode = WritingMode.Horizontal;
                        if (engine.getPageBinding() == PageBinding.Undefined) {
                            options.direction = PageSide.Left;
                        }
                        break;
                }
                break;
        }

        options.orientation = OrientationLock.FixedPortrait;

        // The column count is decided here from the final direction, 1 for left and 2 otherwise,
        // whatever the branches above set.
        if (options.direction == PageSide.Left) {
            bookInfo.setColumnCount(1);
        } else {
            bookInfo.setColumnCount(2);
        }

        // 만화의 경우
        if (isComic && engine.getContentIdealSize().getWidth() > 0 && engine.getContentIdealSize().getHeight()
                > 0) {

            // marginTop and marginRight hold the rendering width and height, which is how the log
            // below and bookInfo.setSize read them. Comics use their ideal content size, other
            // books the request rectangle.
            options.marginTop = engine.getContentIdealSize().getWidth();
            options.marginRight = engine.getContentIdealSize().getHeight();
        } else {

            options.marginTop = request.getRect().width();
            options.marginRight = request.getRect().height();

        }
        DebugLog.log("idealSize: %f %f",
                engine.getContentIdealSize().getWidth(),
                engine.getContentIdealSize().getHeight());
        DebugLog.log("renderingSize: %f %f", options.marginTop, options.marginRight);

        // 만화인 경우가 아니면
        if (!isComic) {

            // The margin rectangle's four values are copied across by position into marginBottom,
            // marginLeft, pageWidth and pageHeight. The font size from fontSizeFor goes into
            // charSpacing.
            Rect p = marginsFor(request.getDirection(), scale, request.isFixedLayout(),
                    request.getBinding() != 1,
                    request.getLayoutMode());

            options.marginBottom = p.left;
            options.marginLeft = p.top;
            options.pageWidth = p.right;
            options.pageHeight = p.bottom;
            options.charSpacing = fontSizeFor(request.getDirection(), scale);
            options.lineSpacing = scale;
        }

        // This reflower is also what hitTest later uses to resolve '#' links.
        reflower = engine.reflow(options);

        long coverIdx = engine.getCoverAbsoluteIndex();
        long tocIdx = engine.getTocAbsoluteIndex();
        final ArrayList tocMenu = new ArrayList();
        final ArrayList tocPageOffsetMap = new ArrayList();

        // tocMenu and tocPageOffsetMap are kept index-aligned. The cover is always entry 0, the
        // table-of-contents page follows only when its index is valid, and chapters come after.
        if (isValidOffset(tocIdx)) {
            tocMenu.add(ViewerUtils.getAppContext().getString(R.string.hbcore_book_cover));
            tocMenu.add(ViewerUtils.getAppContext().getString(R.string.hbcore_book_toc));
            tocPageOffsetMap.add(coverIdx);
            tocPageOffsetMap.add(tocIdx);
        } else {
            tocMenu.add(ViewerUtils.getAppContext().getString(R.string.hbcore_book_cover));
            tocPageOffsetMap.add(coverIdx);
        }
        final DotBookEngineToc toc = engine.getToc();
        final int tocCount = toc.getElementsLength();
        for (int i = 0; i < tocCount; ++i) {
            final TocElement temp = toc.getElementAt(i);
            // Only titled entries whose href is a fragment are listed. The text after '#' is
            // resolved to an absolute character index by the new reflower.
            if (temp.getTitle() != null && temp.getHref() != null && temp.getHref().startsWith("#")) {
                final long tocEntry = reflower.getFragmentAbsoluteIndex(
                        temp.getHref().substring(1));
                tocMenu.add(temp.getTitle());
                tocPageOffsetMap.add(tocEntry);
            }
        }

        bookInfo.setChapters(tocMenu, tocPageOffsetMap);

        final ArrayList a = new ArrayList();
        // One reflow object serves every page of this layout and is handed on to the prefetch task
        // together with the reflower and the list.
        final DotBookEngineReflow f = new DotBookEngineReflow(fontManager);

        Pair pair;
        DotBookEnginePage page = null;
        int lastValidPage;

        while (true) {
            renderLock.lock();
            try {
                // Each call continues from the page the previous call returned, starting from null
                // for the first page. The lock stops it from running alongside renderInto.
                pair = reflower.next(f, page, false, true);
            } finally {
                renderLock.unlock();
            }

            // A null page means the book ran out before the target. lastValidPage is then the last
            // page, or -1 if none was produced.
            if (pair.second == null) {
                lastValidPage = a.size() - 1;
                break;
            }

            a.add(new PageEntry((DotBookEnginePage) pair.second));
            page = (DotBookEnginePage) pair.second;
            // 요청된 위치에 도달하면 그 위치를 포함하는 페이지를 반환 한다
            if (page.getCharacterIndex() >= request.getCharIndex()) {
                // Returns this page when it starts exactly at the target, otherwise the page
                // before it. This is -1 when the first page starts after the target.
                lastValidPage = page.getCharacterIndex() == request.getCharIndex()
                        ? a.size() - 1 : a.size() - 2;
                // Example: page starts 0, 120 and 250 with target 200 stop at the third page and
                // return 1; target 250 returns 2.
                break;
            }
        }

        // Comics get zoom and paging enabled and page index 0. Other books get page index 1 and
        // the offline flag.
        boolean b = engine.isComic();

        bookInfo.setPageCount(1);

        bookInfo.setSelectedIndex(0);
        bookInfo.setScale(scale);
        bookInfo.setPosition(b ? 0 : 2);
        bookInfo.setOffline(!b);
        bookInfo.setPageIndex(b ? 0 : 1);
        bookInfo.setPagingEnabled(b);
        bookInfo.setZoomEnabled(b);

        // The casts truncate, so an ideal width of 1080.7 becomes 1080. renderInto divides the
        // target size by these values.
        bookInfo.setSize((int) options.marginTop,
                (int) options.marginRight);

        // From here pageEntries holds only the pages reflowed so far, and it is the same list the
        // task below receives.
        pageEntries = a;
        if (prefetchTask != null) {
            prefetchTask.cancel(false);
        }
        prefetchTask = new ReflowTask(this, reflower, f, a).start(new Void[0]);

        return lastValidPage;
    }

    @Override
    public void onPageChanged(int page) {
    }

    /**
     * Searches forward from the start of the given page, which must be a valid index into
     * pageEntries. No match gives -1.
     */
    @Override
    public long searchText(String keyword, final int page) {
        pageTable.setSearchText(keyword);
        long manIdx = engine
                .searchForward(keyword, ((PageEntry) pageEntries.get(page)).getPage().getCharacterIndex());
        if (!isValidOffset(manIdx)) {
            manIdx = -1;
        }
        return manIdx;
    }

    @Override
    public Bitmap createThumbnail(final int page, final int sizePx) {
        Bitmap bitmap = null;
        // Thumbnails use the default fonts and the book's own binding and orientation, not the
        // request settings from layoutPages.
        setFonts(null, null);
        final boolean comic = engine.isComic();

        final ReflowOptions options = new ReflowOptions();

        switch (engine.getPageBinding()) {
            case Left:
                options.direction = PageSide.Left;
                break;
            default:
                options.direction = PageSide.Right;
                break;
        }

        switch (engine.getTextOrientation()) {
            case Horizontal:
                options.writingMode = WritingMode.Horizontal;
                break;

            default:
                options.writingMode = WritingMode.Vertical;
                break;
        }

        options.orientation = OrientationLock.FixedPortrait;

        // Comics keep their aspect ratio at height sizePx: ideal 600x800 with sizePx 200 gives a
        // width of 150. Other books use a 0.7 ratio, 140 by 200.
        if (comic && engine.getContentIdealSize().getWidth() > 0 && engine
                .getContentIdealSize()
                .getHeight() > 0) {
            options.marginTop = engine.getContentIdealSize().getWidth() * sizePx
                    / engine.getContentIdealSize().getHeight();
            options.marginRight = (float) sizePx;
        } else {
            // 너비는 높이의 70%
            options.marginTop = 0.7f * (float) sizePx;
            options.marginRight = (float) sizePx;
        }
        DebugLog.log("idealSize: %f %f",
                engine.getContentIdealSize().getWidth(),
                engine.getContentIdealSize().getHeight());
        DebugLog.log("renderingSize: %f %f", options.marginTop, options.marginRight);

        //not comic
        if (!comic) {
            // Non-comic thumbnails use small fixed margins and spacing instead of the
            // density-based values of layoutPages.
            options.pageHeight = 2.7f;
            options.pageWidth = 2.7f;
            options.marginLeft = 2.7f;
            options.marginBottom = 2.7f;
            options.charSpacing = 2.7f;
            options.lineSpacing = 0.3f;
        }

        reflower = engine.reflow(options);

        bitmap = Bitmap.createBitmap((int) options.marginTop, (int) options.marginRight,
                Bitmap.Config.ARGB_8888);

        final DotBookEngineReflow f = new DotBookEngineReflow(fontManager);

        // Starting from a null page yields the first page, as in layoutPages. When there is none,
        // the method returns null rather than a blank bitmap.
        final Pair pair = reflower.next(f, null, true, true);

        if (pair.second != null) {
            DotBookEnginePage nextPage = (DotBookEnginePage) pair.second;
            final DotBookEngineRendering r = new DotBookEngineRendering(bitmap,
                    fontManager);
            DotBookEnginePageEntity entity = nextPage.entitize(r);
            entity.render(r);
        } else {
            bitmap = null;
        }

        return bitmap;
    }

    @Override
    public Bitmap renderInto(final Bitmap bitmap, final RectF target,
            final int page) {

        // sx and sy map layout coordinates to the target; a 1080x1920 layout drawn into 540x960
        // gives 0.5 each. The same matrix feeds the engine rendering and every link rectangle
        // below.
        float sx = target.width() / bookInfo.getWidth();
        float sy = target.height() / bookInfo.getHeight();

        pageTable.setCurrentPage(page);

        final float viewMatrix[] = new float[9];
        Matrix mtx = new Matrix();
        mtx.setScale(sx, sy);
        mtx.getValues(viewMatrix);

        // ArrayList.get throws IndexOutOfBoundsException when page is outside pageEntries.
        final PageEntry entry = (PageEntry) pageEntries.get(page);
        DotBookEnginePageEntity entity;

        renderLock.lock();
        try {
            final DotBookEngineRendering r = new DotBookEngineRendering(bitmap,
                    viewMatrix, fontManager);
            entity = entry.getPage().entitize(r);
            entity.render(r);
        } finally {
            renderLock.unlock();
        }

        // 텍스트와 이미지 attribute 에 대한 것 등록
        boolean hasText = false;
        int pageCharCount = 0;
        // Each character's box goes into pageTable unscaled, in layout coordinates. Link boxes are
        // mapped to target coordinates before they are added.
        for (int i = 0, l = entity.getLinesLength(); i < l; ++i) {
            DotBookEnginePageLineElement line = entity.getLineAt(i);
            for (int j = 0, m = line.getCharacterRunsLength(); j < m; ++j) {
                DotBookEnginePageCharacterRunElement element = line.getCharacterRunAt(j);
                int charCount = element.getCharactersLength();
                RectF hrefRect = new RectF();
                boolean hasHref = false;
                // A run counts as a link only with a non-empty href. All its character boxes are
                // merged into one rectangle, and union ignores zero-area boxes.
                if (element.getHref() != null && element.getHref().length() > 0) {
                    hasHref = true;
                }
                for (int k = 0; k < charCount; ++k) {
                    CharacterLocation loc = element.getCharacterAt(k);
                    addTextAttribute(loc.getRunIndex(), loc.getAbsoluteIndex(),
                            (int) loc.getPoint().getLeft(),
                            (int) loc.getPoint().getTop(),
                            (int) loc.getPoint().getRight(),
                            (int) loc.getPoint().getBottom());
                    if (hasHref) {
                        hrefRect.union(loc.getPoint().getLeft(), loc.getPoint().getTop(),
                                loc.getPoint().getRight(), loc.getPoint().getBottom());
                    }
                    hasText = true;
                    ++pageCharCount;
                }
                if (hasHref) {
                    mtx.mapRect(hrefRect);
                    pageTable.addHighlight(page, hrefRect, element.getHref());
                }
            }
        }

        // The book-wide count is recomputed only when this page's count changes. Pages not yet
        // drawn count 0, so the total grows as pages are rendered; three pages with 400, 0 and 380
        // give 780.
        if (entry.getCharCount() != pageCharCount) {
            entry.setCharCount(pageCharCount);
            long totalCharCount = 0;
            for (int i = 0, l = pageEntries.size(); i < l; ++i) {
                totalCharCount += ((PageEntry) pageEntries.get(i)).getCharCount();
            }

            bookInfo.setTimestamp(totalCharCount);
        }

        int imgCount = entity.getImagesLength();
        for (int j = 0; j < imgCount; ++j) {
            DotBookEnginePageImageElement elem = entity.getImageAt(j);
            // Image boxes are stored in layout coordinates. Image map areas and whole-image links
            // are mapped with mtx, like text links.
            Rect2 rect = elem.getImageRect();
            addImageAttribute((int) rect.getLeft(), (int) rect.getTop(), (int) rect.getRight(),
                    (int) rect.getBottom());
            // 이미지 맵 영역의 링크 등록
            for (int i = 0, l = elem.getMapAreasLength(); i < l; ++i) {
                RectF mapAreaRect = new RectF();
                MapArea mapArea = elem.getMapAreaAt(i);
                mapAreaRect.union(mapArea.getRect().getLeft(), mapArea.getRect().getTop(),
                        mapArea.getRect().getRight(), mapArea.getRect().getBottom());
                mtx.mapRect(mapAreaRect);
                pageTable.addHighlight(page, mapAreaRect, mapArea.getHref());
            }

            String href = elem.getHref();
            if (href != null) {
                RectF imageRect = new RectF(rect.getLeft(), rect.getTop(),
                        rect.getRight(), rect.getBottom());
                mtx.mapRect(imageRect);
                pageTable.addHighlight(page, imageRect, href);
            }
        }

        // A page counts as loaded unless it has no text and exactly one image. The cached
        // ViewState is read without a null check, so getPageInfo must have run for this page since
        // the last layoutPages.
        boolean isLoaded = hasText || imgCount != 1;
        ((ViewState) pageCache.get(page)).setLoaded(isLoaded);

        // 색상 필터 적용
        if (bitmap != null) {

            // The bitmap is drawn onto itself so that normalPaint's color filter recolors what the
            // engine rendered.
            Canvas canvas = new Canvas(bitmap);
            // Rotation values 0 and 1 filter the whole page; any other value leaves image areas
            // unfiltered.
            switch (rotation) {
                case 0:
                case 1:
                    canvas.drawBitmap(bitmap, 0, 0, normalPaint);
                    break;
                default:
                    // The image bounds are in layout coordinates. The canvas is scaled by sx and
                    // sy while clipping, then scaled back before the 1:1 bitmap draw.
                    Path clipPath = pageTable.getPageLayer(page).getImageBounds();

                    // clip 영역은 필터 없이 그린다
                    canvas.save();
                    canvas.scale(sx, sy);
                    canvas.clipPath(clipPath);
                    canvas.scale(1.0f / sx, 1.0f / sy);
                    canvas.drawBitmap(bitmap, 0, 0, clipPaint);
                    canvas.restore();

                    // the rest
                    canvas.save();
                    canvas.scale(sx, sy);
                    // DIFFERENCE clips to everything outside the images, so the two passes
                    // together cover the bitmap once.
                    canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
                    canvas.scale(1.0f / sx, 1.0f / sy);
                    canvas.drawBitmap(bitmap, 0, 0, normalPaint);
                    canvas.restore();
                    break;
            }
        }

        return bitmap;
    }

    @Override
    public void drawOverlay(Canvas canvas, RectF target, boolean animated, int page) {
    }

    @Override
    public PageHit hitTest(final int page, PointF point, final boolean direction) {
        // Annotation hits and null are returned unchanged.
        PageHit pageHit = pageTable.findHit(page, point, direction);

        if (pageHit != null && (pageHit == null || pageHit.getKind()
                != PageHit.HitType.ANNOTATION)) {
            // An EMPTY hit with a URL changes in one of two ways. A '#' fragment becomes a
            // character index resolved by the current reflower; any other URL becomes a URL hit.
            if (pageHit.getKind() == PageHit.HitType.EMPTY && pageHit.getUrl() != null) {
                if (pageHit.getUrl().startsWith("#")) {
                    pageHit.setCharIndex(reflower
                            .getFragmentAbsoluteIndex(pageHit.getUrl().substring(1)));
                } else {
                    pageHit.setUrl(pageHit.getUrl(), PageHit.HitType.URL);
                }
            }
        }
        return pageHit;
    }

    @Override
    public long nextMatch(String text, int page) {
        pageTable.setSearchText(text);
        // Starts from the next page's start, or from the same page when it is the last. With no
        // match it wraps to the first page, and returns -1 only if that also finds nothing.
        int nextPage = page < pageEntries.size() - 1 ? page + 1 : page;
        long manIdx = engine
                .searchForward(text, ((PageEntry) pageEntries.get(nextPage)).getPage().getCharacterIndex());
        if (!isValidOffset(manIdx)) {
            manIdx = engine
                    .searchForward(text, ((PageEntry) pageEntries.get(0)).getPage().getCharacterIndex());
            if (!isValidOffset(manIdx)) {
                manIdx = -1;
            }
        }
        return manIdx;
    }

    @Override
    public long previousMatch(String text, int page) {
        pageTable.setSearchText(text);
        long manIdx = engine.searchBackward(text,
                ((PageEntry) pageEntries.get(page)).getPage().getCharacterIndex());
        if (!isValidOffset(manIdx)) {
            // With nothing found before the current page, the search restarts from 0xffffffffL
            // before giving up with -1.
            manIdx = engine.searchBackward(text, 0xffffffffL);
            if (!isValidOffset(manIdx)) {
                manIdx = -1;
            }
        }
        return manIdx;
    }

    @Override
    public void clearSearchText() {
        pageTable.setSearchText(null);
    }

    @Override
    public void releaseBitmaps() {
    }

    @Override
    public void release() {
        // After release, pageEntries is empty and engine is null, so this renderer cannot lay out,
        // render or search again.
        if (prefetchTask != null) {
            prefetchTask.cancel(false);
            prefetchTask = null;
        }

        if (pageCache != null) {
            pageCache.clear();
        }
        pageEntries.clear();

        if (engine != null) {
            engine = null;
        }
        reflower = null;

        fontManager = null;
        primaryFont = null;
        secondaryFont = null;
        releaseBitmaps();

        super.release();
    }

    @Override
    public boolean applyColorFilter(int filter) {
        boolean done = true;
        // Comics report false and keep their paint unchanged. For other books, a number with no
        // recipe in ColorFilters clears the filter, and the change shows on the next renderInto.
        if (engine.isComic()) {
            done = false;
        } else {

            super.applyColorFilter(filter);
            normalPaint.setColorFilter(ColorFilters.create(filter));
        }

        return done;
    }

    @Override
    public ViewState getPageInfo(final int page) {
        ViewState info = null;
        // ViewStates are created once per page and cached until the next layout, but the timestamp
        // is refreshed from pageOffset on every call. Out-of-range pages give null.
        if (0 <= page && page < pageEntries.size()) {
            info = (ViewState) pageCache.get(page);
            if (info == null) {
                info = new ViewState();

                // 전후 페이지 정보 설정
                int firstPage = page - 1;
                // setMargins gets the page, its predecessor and its successor. Page 0 gets -1
                // before it, and the last laid-out page gets -1 after it.
                int lastPage = page + 1 < pageEntries.size() ? page + 1 : -1;
                info.setMargins(page, firstPage, lastPage);
                info.setViewSize(bookInfo.getWidth(),
                        bookInfo.getHeight());

                pageCache.put(page, info);
            }
            info.setTimestamp(pageOffset(page));
        }
        return info;
    }

    /**
     * Counts only the pages reflowed so far.
     */
    @Override
    public int pageCount() {
        return pageEntries.size();
    }

    public DotBookRenderer(final HBReader reader, final boolean progressive)
            throws RendererException {
        super(reader, progressive);

        try {
            String mainEntry = null;
            // The first entry ending in .book, in any letter case, is the book that gets opened.
            Iterator iterator = reader.getEntries().iterator();

            while (iterator.hasNext()) {
                String entry = (String) iterator.next();
                if (entry.toLowerCase().endsWith(".book")) {
                    mainEntry = entry;
                    break;
                }
            }

            if (mainEntry == null) {
                throw new RendererException(
                        RendererException.ErrorType.CONSTRUCTOR_ERROR,
                        "DotBook file not found");
            }

            HBBookFile is = reader.getBookFile(mainEntry);
            final DotBookEngine e = new DotBookEngine();
            // The engine is stored only after open returns.
            e.open(new HBBookFileSeeker(this, is));

            this.engine = e;

            // Display density becomes the base line-height scale used by scaleLineSpacing.
            lineHeightScale = ViewerUtils.getDensity();

            bookInfo.setTitle(e.getContentMetadata().getTitle());

            bookInfo.setPageIndex(e.isComic() ? 0 : 1);

            bookInfo.setPagingEnabled(false);
            bookInfo.setZoomEnabled(false);
            bookInfo.setLabel("DotBook");

        } catch (final Exception e) {
            // Any failure, including the not-found exception thrown inside this try, is rewrapped
            // as a CONSTRUCTOR_ERROR with an empty message and the original as cause.
            throw new RendererException(
                    RendererException.ErrorType.CONSTRUCTOR_ERROR, "", e);
        }
    }

}
