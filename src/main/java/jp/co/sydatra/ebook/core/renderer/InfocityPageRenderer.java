/*
 * Renders a comic stored as tagged binary files read through an HBReader. The constructor finds
 * the CTD entry and reads the title and episode list. It then loads the index file the CTD names
 * and flattens all episodes into one page list, adding a second entry for each split spread page.
 * The first layoutPages call allocates per-page caches of parsed PGD drawing data and ACD hotspot
 * layers, and sizes the book from page 0. Drawing goes through getPageView, which wraps a
 * PageImage in a RegionDrawer held in a small recency-ordered map, while getPageInfo maps each
 * page's hotspots into fractions of the page. With a progressive reader, files may still be
 * arriving, so lookups poll under timeouts and isReadyToRender checks that a page's files are
 * present.
 */
package jp.co.sydatra.ebook.core.renderer;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.SystemClock;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.sydatra.ebook.core.ViewerUtils;
import jp.co.sydatra.ebook.core.model.BookSettings;
import jp.co.sydatra.ebook.core.model.Hotspot;
import jp.co.sydatra.ebook.core.model.SpreadMode;
import jp.co.sydatra.ebook.core.model.ViewState;
import jp.co.sydatra.ebook.core.common.reader.HBReader;
import jp.co.sydatra.ebook.core.renderer.Renderer.RendererException;
import jp.co.sydatra.ebook.core.renderer.Renderer.RendererException.ErrorType;
import jp.co.sydatra.ebook.core.util.DebugLog;

/*
 - 表示対象ページのPGDとレイヤー情報を含むACDをロードする必要があるので、
   canDisplayPairは必要なファイルがロードされるまではfalseを返す
*/

public class InfocityPageRenderer extends BaseRenderer {

    // Book elements
    private String ctdFileName;
    /**
     * Name of the index file, read from CTD tag 8; the constructor loads it only after parseCtd
     * has set it.
     */
    private String indexFileName;
    /**
     * One entry per CTD episode, in file order; parseIdt later adds each episode's page range to
     * these same objects.
     */
    private Episode[] episodes;

    /**
     * Flattened list of every episode's pages. A split spread page fills two consecutive slots, so
     * indexes here are entry positions rather than stored page numbers.
     */
    private PageInfo[] pages;

    /**
     * Parsed PGD per page index, allocated by the first layoutPages call. A failed or
     * not-yet-available load is stored as null and retried on the next request.
     */
    private PageImage[] pageCache2;
    /**
     * ACD layer sets per page index, allocated together with pageCache2; only pages whose format
     * version is above 0x5c ever get an entry.
     */
    private LayerSet[] layerCache;
    /**
     * Maps page index to RegionDrawer. getPageView removes and re-adds an entry on each access, so
     * insertion order is recency order and the first key is the least recently used.
     */
    private LinkedHashMap tileCache;
    /**
     * Bound that getPageView checks before adding a view; onPageChanged overwrites it with the
     * current column count.
     */
    private int cacheSize = 2;
    private int episodeCount;
    /**
     * Value of index tag 2. parseIdt derives the column count from it, and offsetForSpread
     * compares it with 0 and 1 to decide which spread half is shifted.
     */
    private int direction;

    /**
     * Width and height of page 0's first PGD layer, set once in layoutPages and passed to every
     * RegionDrawer that getPageView builds.
     */
    private RectF pageBounds;

    /**
     * Shared by drawOverlay and createThumbnail, which each set the filter flag before drawing.
     */
    private Paint paint = new Paint();

    /**
     * Construct and initialize the renderer.
     */
    public InfocityPageRenderer(HBReader reader, boolean ebookMode)
            throws RendererException {
        super(reader, ebookMode);
        paint.setFilterBitmap(false);

        ctdFileName = null;
        try {
            DebugLog.log("loading start");
            // Waits up to 3 seconds for an entry ending in .CTD while the reader is progressive,
            // and scans only once otherwise. A miss throws, and the catch below maps it to an
            // error type.
            ctdFileName = waitForEntry(this.reader, ".CTD", 3000L);
            if (ctdFileName.length() > 0) {
                TagData ctdTagData = TagDataParser.parseTagData(
                        this.reader.getByteBuffer(ctdFileName),
                        "SDCOMIC"
                );
                // Must come before the index load, because it sets indexFileName and episodeCount
                // and creates the Episode objects that parseIdt fills in.
                parseCtd(ctdTagData); // CD_TAG_*
            } else {
                throw new RendererException(
                        ErrorType.CONSTRUCTOR_ERROR,
                        "CTD File :" + ctdFileName
                );
            }
            DebugLog.log("ctd complete");

            // Matches the CTD-supplied name case-insensitively and returns its bytes, under the
            // same 3-second progressive timeout.
            ByteBuffer idtData = waitForFile(this.reader, indexFileName, 3000L);
            if (idtData == null) {
                throw new RendererException(
                        ErrorType.CONSTRUCTOR_ERROR,
                        "IDTData is null"
                );
            }
            TagData idtTagData = TagDataParser.parseTagData(
                    idtData,
                    "SDCINDX"
            );
            parseIdt(idtTagData); //IT_TAG_*
            DebugLog.log("itx complete");

            tileCache = new LinkedHashMap(MAX_CACHE_NUM);
            bookInfo.setLabel("HyC");
            bookInfo.setPageIndex(0);
        }
        catch (PageLoadException e) {
            // Only TIMEOUT and FORMAT_VERSION_UNMATCHED get dedicated error types. NOTFOUND and
            // invalid values become CONSTRUCTOR_ERROR; a magic mismatch arrives as a null TagData
            // and ends up the same way.
            switch (e.getKind()) {
            case TIMEOUT:
                throw new RendererException(
                        ErrorType.LOAD_TIMEOUT_ERROR,
                        "Timeout", e);
            case FORMAT_VERSION_UNMATCHED:
                throw new RendererException(
                        ErrorType.VERSION_ERROR,
                        "Version unmatched", e);
            default:
                throw new RendererException(
                        ErrorType.CONSTRUCTOR_ERROR,
                        "Other", e);
            }
        }
        catch (Exception e) {
            // Runtime failures, such as BufferUnderflowException from a truncated tag payload, are
            // also reported as CONSTRUCTOR_ERROR.
            throw new RendererException(
                    ErrorType.CONSTRUCTOR_ERROR,
                    "Unknown", e);
        }
    }

    /**
     * Bitmap returned by the last decode. It is offered back to BitmapFactory as inBitmap when the
     * next image has identical dimensions, and it is recycled by releaseBitmaps.
     */
    private Bitmap reusableBitmap = null;
    private final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    /**
     * 16 KB of scratch space for BitmapFactory, reused across decodes and dropped by release.
     */
    private byte[] decodeBuffer = new byte[16 * 1024];

    /**
     * Decodes the named reader entry into a bitmap, reusing the previous bitmap's memory when the
     * sizes match. The result is the shared reusableBitmap, so a later decode of a same-sized
     * image may draw into the object a caller still holds.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    final Bitmap decodeBitmap(String name) {
        decodeOptions.inPreferredConfig = ViewerUtils.getBitmapConfig();
        decodeOptions.inTempStorage = decodeBuffer;
        decodeOptions.inDither = true;
        decodeOptions.inPurgeable = true;
        decodeOptions.inInputShareable = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Reset on every call so that a bitmap of the wrong size from an earlier decode is not
            // reused when the bounds check below fails.
            decodeOptions.inBitmap = null;
            decodeOptions.inMutable = true;
        }
        try {
            // Set by reflection where the platform has this field; where it does not, the lookup
            // throws and the flag is skipped.
            Field f = BitmapFactory.Options.class.getField("inNativeAlloc");
            f.setBoolean(decodeOptions, true);
        }
        catch (Exception e) {
        }

        // メモリ不足のときは再利用ビットマップを解放して再試行する
        while (true) {
            try {
                ByteBuffer buf = reader.getByteBuffer(name);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                        && reusableBitmap != null) {
                    // A bounds-only pass reads the dimensions without allocating pixels. Reuse
                    // needs an exact width and height match: an 800×1200 image reuses only an
                    // 800×1200 bitmap.
                    decodeOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(
                            ByteBufferStreams.asInputStream(buf), null, decodeOptions);

                    if (decodeOptions.outWidth == reusableBitmap.getWidth()
                            && decodeOptions.outHeight == reusableBitmap.getHeight()) {
                        decodeOptions.inSampleSize = 1;
                        decodeOptions.inBitmap = reusableBitmap;
                    }
                    else {
                        DebugLog.log("inBitmap: null");
                    }
                    // Must be cleared before the real decode, which would otherwise return no
                    // pixels.
                    decodeOptions.inJustDecodeBounds = false;
                }

                reusableBitmap = BitmapFactory.decodeStream(
                        ByteBufferStreams.asInputStream(buf), null, decodeOptions);
            }
            catch (OutOfMemoryError e) {
                // If there is a bitmap to free, it is recycled and the loop retries. If not,
                // reusableBitmap is null and null is returned, so a decode is retried at most
                // once.
                e.printStackTrace();
                if (reusableBitmap != null) {
                    reusableBitmap.recycle();
                    reusableBitmap = null;
                    continue;
                }
            }
            return reusableBitmap;
        }
    }

    /**
     * Gives the shift that lines up the shown half of a split spread page with its halved rect. It
     * returns (-w/2, 0) for the SPREAD_TO_NEXT half when direction is 0, or for the
     * SPREAD_FROM_PREV half when direction is 1, and (0, 0) otherwise. With w = 1200, the shifted
     * half moves to x = -600.
     */
    private Point offsetForSpread(int w, int h, final PageInfo pi) {
        if (pi.getSplitMode() == PageInfo.SPLIT_SPREAD) {
            int spreadDir = pi.getSpreadDirection();
            switch (spreadDir) {
            case PageInfo.SPREAD_FROM_PREV:
            case PageInfo.SPREAD_TO_NEXT:
                int hw = (int) (w / 2f);
                if (direction == 0 && spreadDir == PageInfo.SPREAD_TO_NEXT ||
                    direction == 1 && spreadDir == PageInfo.SPREAD_FROM_PREV) {
                    return new Point(-hw, 0);
                }
            }
        }
        return new Point(0, 0);
    }

    /**
     * Places a w×h rect so that the anchor chosen by align sits at (destX, destY); unknown align
     * values leave the rect at the origin. Example: align 4, destination (100, 50) and size 40×20
     * give (80, 40)-(120, 60).
     */
    private static final Rect alignRect(
            int destX, int destY, int w, int h, int align
    ) {
        Rect r = new Rect(0, 0, w, h);
        int dx, dy;
        switch (align) {
            case 0: dx = r.left - destX;    dy = r.top - destY;     break; // anchorUpperLeft
            case 1: dx = r.left - destX;    dy = r.bottom - destY;  break; // anchorUnderLeft
            case 2: dx = r.right - destX;   dy = r.top - destY;     break; // anchorUpperRight
            case 3: dx = r.right - destX;   dy = r.bottom - destY;  break; // anchorUnderRight
            case 4: dx = r.centerX() - destX; dy = r.centerY() - destY; break; // anchorCenter
            default: dx = 0;  dy = 0; break;
        }
        r.offset(-dx, -dy);
        return r;
    }

    /**
     * Split spread pages keep only half the stored width, so each of the two entries covers one
     * half; w = 1201 becomes 600.
     */
    private Rect scaledRect(
            int x, int y, int w, int h,
            PageInfo pi
    ) {
        if (pi.getSplitMode() == PageInfo.SPLIT_SPREAD) {
            w = (int) (w / 2f);
        }
        return new Rect(x, y, x + w, y + h);
    }

    /**
     * Returns the first entry whose name ends with the suffix, ignoring case. A progressive reader
     * is rescanned until the timeout passes, then TIMEOUT is thrown. A non-progressive reader is
     * scanned once, and NOTFOUND is thrown on a miss.
     */
    private static String waitForEntry(
            HBReader reader, String name, long timeout)
            throws PageLoadException {
        name = name.toUpperCase();
        long endTime = SystemClock.elapsedRealtime() + timeout;
        do {
            for (String entry : (List<String>) reader.getEntries()) {
                if (entry.toUpperCase().endsWith(name)) {
                    return entry;
                }
            }
            if (reader.isProgressive()
                    && SystemClock.elapsedRealtime() > endTime) {
                throw new PageLoadException(
                        PageLoadKind.TIMEOUT, "Waiting for " + name + "...");
            }
        } while (reader.isProgressive());
        throw new PageLoadException(
                PageLoadKind.NOTFOUND, name + " not found.");
    }

    /**
     * Reads the CTD tags it needs by id, seeking to each, so tag order in the file only matters
     * inside the episode records. It rejects a version not starting with "001", an empty index
     * file name and a zero episode count.
     */
    private void parseCtd(TagData data) throws PageLoadException {
        if (data != null) {

            // 1 CD_TAG_FORMAT_VERSION
            String formatver = data.readTagString(1);
            if (!formatver.startsWith("001")) {
                throw new PageLoadException(
                        PageLoadKind.FORMAT_VERSION_UNMATCHED,
                        "CD_TAG_FORMAT_VERSION invalid : " + formatver
                );
            }

            // 8 CD_TAG_INDEX_FILE_NAME
            indexFileName = data.readTagString(8);
            if (indexFileName == null || indexFileName.length() == 0) {
                throw new PageLoadException(
                        PageLoadKind.CTD_VALUE_INVALID,
                        "CD_TAG_INDEX_FILE_NAME invalid"
                );
            }

            // 12 CD_TAG_COMIC_TITLE
            bookInfo.setTitle(
                    data.readTagString(12)
            );
            // 14 CD_TAG_SUB_TITLE
            bookInfo.setSubtitle(
                data.readTagString(14)
            );

            // 6 CD_TAG_EPISODE_COUNT
            episodeCount = data.readTagShort(6);
            // readTagShort also yields 0 when the tag is missing, so an absent count is rejected
            // here as well.
            if (episodeCount == 0) {
                throw new PageLoadException(
                        PageLoadKind.CTD_VALUE_INVALID,
                        "CD_TAG_EPISODE_COUNT invalid : " + episodeCount
                );
            }

            // 7 CD_TAG_EPISODE_INFORMATION
            episodes = new Episode[episodeCount];
            // Tag 7 holds the episode records back to back, each an unsigned short number followed
            // by two length-prefixed strings, read in sequence after this one seek.
            if (!data.seekToTag(7)) {
                throw new PageLoadException(
                        PageLoadKind.CTD_VALUE_INVALID,
                        "CD_TAG_EPISODE_INFORMATION not found"
                );
            }
            for (int i = 0; i < episodes.length; ++i) {
                Episode episode = new Episode();
                int number = data.readUnsignedShort(); // EPISODE_NUMBER
                episode.setIndex(number);

                String title = data.readString(); // EPISODE_TITLE
                episode.setTitle(title);
                String fileName = data.readString(); // EPISODE_FILE_NAME
                episode.setFileName(fileName);

                if (episode.getTitle() == null) {
                    episode.setTitle("");
                }
                if (episode.getFileName() == null) {
                    episode.setFileName("");
                }
                episodes[i] = episode;
            }
        }
        else {
            throw new PageLoadException(
                    PageLoadKind.CTD_VALUE_INVALID,"data is null");
        }
    }

    /**
     * Expresses src as fractions of size: with size 800×600 and src left 200, top 150, the result
     * has left 0.25 and top 0.25.
     */
    static final RectF normalizeRect(RectF size, RectF src) {
        RectF r = new RectF(src);
        float w = size.width();
        float h = size.height();
        r.left /= w;
        r.right /= w;
        r.top /= h;
        r.bottom /= h;
        return r;
    }

    /**
     * Scales src uniformly to the largest size that fits bounds. It then centres it vertically and
     * places it horizontally by align: 1 left, 2 right, anything else centred. Example: bounds
     * (0,0)-(100,100) and src 200×100 give f 0.5 and, centred, (0,25)-(100,75).
     */
    static final RectF fitRect(RectF bounds, RectF src, int align) {
        RectF dest = new RectF();
        float w1 = bounds.width();
        float h1 = bounds.height();
        float w2 = src.width();
        float h2 = src.height();
        float f = Math.min(w1 / w2, h1 / h2);
        dest.set(0, 0, w2 * f, h2 * f);
        switch (align) {
            case 1:
                dest.offset(bounds.left - dest.left, bounds.centerY() - dest.centerY());
                break;
            case 2:
                dest.offset(bounds.right - dest.right, bounds.centerY() - dest.centerY());
                break;
            default:
                dest.offset(bounds.centerX() - dest.centerX(), bounds.centerY() - dest.centerY());
                break;
        }
        return dest;
    }

    /**
     * Polls like waitForEntry but matches the whole name case-insensitively and returns the
     * entry's buffer. PageLoadExceptions pass through unchanged so the caller can map TIMEOUT and
     * NOTFOUND; any other exception becomes UNKNOWN.
     */
    private static ByteBuffer waitForFile(
            HBReader reader, String name, long timeout
    ) throws PageLoadException {
        long endTime = SystemClock.elapsedRealtime() + timeout;
        try {
            do {
                for (String entry : (List<String>) reader.getEntries()) {
                    if (entry.equalsIgnoreCase(name))
                        return reader.getByteBuffer(name);
                }
                if (reader.isProgressive()
                        && SystemClock.elapsedRealtime() > endTime) {
                    throw new PageLoadException(
                            PageLoadKind.TIMEOUT, "Waiting for " + name + "...");
                }
            } while (reader.isProgressive());
            throw new PageLoadException(
                    PageLoadKind.NOTFOUND, name + " not found.");
        }
        catch (PageLoadException e) {
            throw e;
        }
        catch (Exception e) {
            throw new PageLoadException(
                    PageLoadKind.UNKNOWN, "exception occured", e);
        }
    }

    /**
     * Must run after parseCtd, because it indexes the episodes array and requires the index's
     * episode count to equal the CTD's.
     */
    private void parseIdt(TagData data) throws PageLoadException {
        if (data != null) {
            ArrayList<PageInfo> pageList = new ArrayList<PageInfo>();

            // 1 IT_TAG_EPISODE_COUNT
            int episodeCountFromIdt = data.readTagShort(1);
            if (episodeCount != episodeCountFromIdt) {
                throw new PageLoadException(
                PageLoadKind.IDT_VALUE_INVALID,
                        "ctd epiCount(" + episodeCount
                                + ") != idt epiCount(" + episodeCountFromIdt + ")"
                );
            }

            //  2 IT_TAG_FORWARD_DIRECTION
            direction = data.readTagShort(2);
            // Direction 1 gives one column; 0 and any other value give two.
            switch (direction) {
                case 0: bookInfo.setColumnCount(2);break;
                case 1: bookInfo.setColumnCount(1);break;
                default: bookInfo.setColumnCount(2); break;
            }
            bookInfo.setPagingEnabled(true);

            // 3 IT_TAG_EPISODE_INFORMATION
            if (!data.seekToTag(3)) {
                throw new PageLoadException(
                        PageLoadKind.IDT_VALUE_INVALID,
                        "IT_TAG_EPISODE_INFORMATION not found"
                );
            }

            // Chapter offsets are positions in the flattened list, so split pages shift later
            // chapters. If episode 0 has 3 stored pages with one split, it spans entries 0 to 3
            // and episode 1 starts at 4.
            String[] headings = new String[episodeCount];
            long[] legacyOffsets = new long[episodeCount];
            boolean isnewformat = false;

            int currentPage = 0;
            for (int i = 0; i < episodeCount; ++i) {
                Episode episode = episodes[i];

                int pageCount = data.readUnsignedShort();
                episode.setStartPage(currentPage);
                episode.setPageCount(pageCount);
                // Uses the stored page count, before split pages add their extra entries.
                episode.setEndPage(currentPage + pageCount - 1);

                headings[i] = episode.getTitle();
                legacyOffsets[i] = currentPage;

                episode.setStartOffset(data.readUnsignedShort()); // EPISODE_PAGE_NUMBER_RANGE_START
                episode.setEndOffset(data.readUnsignedShort()); // EPISODE_PAGE_NUMBER_RANGE_END

                for (int j = 0; j < pageCount; ++j) {
                    PageInfo pi = new PageInfo();
                    pi.setEpisode(episode);
                    // Each page record is read in this fixed order: split mode, spread direction,
                    // PGD name, anchor x and y, ACD name, flags and format version.
                    pi.setSplitMode(data.readUnsignedShort());
                    pi.setSpreadDirection(data.readUnsignedShort());
                    // 分割ページは前半を次ページへの見開きとして扱う
                    if (pi.getSplitMode() == PageInfo.SPLIT_SPREAD) {
                        pi.setSpreadDirection(PageInfo.SPREAD_TO_NEXT);
                    }
                    pi.setDataFileName(data.readString());
                    pi.setAnchorX(data.readRawInt());
                    pi.setAnchorY(data.readRawInt());
                    pi.setImageFileName(data.readString());
                    pi.setFlags(data.readRawInt());
                    pi.setFormatVersion(data.readRawInt());
                    // One page above 0x5c is enough to set the book-wide flag passed to setLocked.
                    if (pi.getFormatVersion() > 0x5c) {
                        isnewformat = true;
                    }

                    pageList.add(pi);
                    ++currentPage;

                    if (pi.getSplitMode() == PageInfo.SPLIT_SPREAD) {
                        // The copy keeps the same episode and file names, so both halves read the
                        // same PGD and ACD; only the spread direction differs.
                        PageInfo pi2 = new PageInfo(pi);
                        pi2.setSpreadDirection(PageInfo.SPREAD_FROM_PREV);
                        pageList.add(pi2);
                        ++currentPage;
                    }
                }
            }

            pages = pageList.toArray(new PageInfo[pageList.size()]);
            bookInfo.setChapters(headings, legacyOffsets);
            bookInfo.setLocked(isnewformat);
        }
        else{
                throw new PageLoadException(
                        PageLoadKind.IDT_VALUE_INVALID,"data is null");
        }
    }

    /**
     * True only when this page is ready and, unless it is the last entry, the next one is too, so
     * a two-page view is not shown with one side missing.
     */
    private boolean canDisplayPair(int pageIndex) {
        boolean ready = isReadyToRender(pageIndex);
        if (pageIndex < pages.length - 1) {
            ready &= isReadyToRender(pageIndex + 1);
        }
        return ready;
    }

    /**
     * A hit is removed and re-added, which moves it to the most recent end. On a miss, a full
     * cache drops its first key before a new RegionDrawer is built: with cacheSize 2 and pages 3
     * then 4 cached, asking for 5 evicts 3.
     */
    private final RegionDrawer getPageView(int pageIndex) {
        RegionDrawer view = (RegionDrawer) tileCache.remove(pageIndex);
        if (view == null) {
            if (tileCache.size() >= cacheSize) {
                tileCache.remove(tileCache.keySet().iterator().next());
            }
            view = new RegionDrawer(
                    this,
                    getPageImage(pageIndex),
                    pageBounds,
                    getPageOrientation(pageIndex));
        }
        tileCache.put(pageIndex, view);
        return view;
    }

    /**
     * Requires layoutPages to have allocated pageCache2. A PageLoadException is printed only when
     * debug logging is on and leaves a null slot, so the next call tries again.
     */
    private PageImage getPageImage(int pageIndex) {
        PageImage pi = pageCache2[pageIndex];
        if (pi == null) {
            try {
                pi = loadPageImage(pageIndex);
            }
            catch (PageLoadException e) {
                if (DebugLog.isEnabled()) {
                    e.printStackTrace();
                }
            }
            pageCache2[pageIndex] = pi;
        }
        return pi;
    }

    /**
     * Parses the page's PGD. Each layer starts with 8 unused bytes, then width, height, x, y and
     * an entry count. Each entry has a type, a length and a payload, and only type 3 image entries
     * are kept. Returns null when the reader has no data for the file yet.
     */
    private PageImage loadPageImage(int pageIndex)
            throws PageLoadException {
        PageInfo pi = pages[pageIndex];
        ByteBuffer pgdData = reader.getByteBuffer(pi.getDataFileName());
        if (pgdData == null) {
            return null;
        }
        TagData pgdTagData =
                TagDataParser.parseTagData(pgdData, "SDCPAGE");
        if (pgdTagData==null){
            throw new PageLoadException(PageLoadKind.CTD_VALUE_INVALID,"pgdTagData is null");
        }
        PageImage pgd = null;

        // 1 PD_TAG_PAGE_LAYER_COUNT
        int layerCount = pgdTagData.readTagShort(1);
        if (layerCount <= 0) {
            throw new PageLoadException(PageLoadKind.PGD_VALUE_INVALID,
                    "PD_TAG_PAGE_LAYER_COUNT = " + layerCount);
        }
        // 2 PD_TAG_LAYER_INFORMATION
        if (!pgdTagData.seekToTag(2)) {
            throw new PageLoadException(PageLoadKind.PGD_VALUE_INVALID, "PD_TAG_LAYER_INFORMATION not found");
        }
        for (int i = 0; i < layerCount; ++i) {
            pgdTagData.skipBytes(8);

            int layerW = pgdTagData.readRawInt();
            int layerH = pgdTagData.readRawInt();
            int layerX = pgdTagData.readInt();
            int layerY = pgdTagData.readInt();
            // The layer rect is halved for split spread pages, and offsetForSpread may shift the
            // image rects left by half the stored layer width.
            Rect layerRect = scaledRect(layerX, layerY, layerW, layerH, pi);
            Point offset = offsetForSpread(layerW, layerH, pi);

            int filecount = pgdTagData.readUnsignedShort();
            // Slots for entries that are not images stay null in both arrays.
            Rect[] rects = new Rect[filecount];
            String[] names = new String[filecount];
            for (int j = 0; j < filecount; ++j) {
                int type = pgdTagData.readUnsignedShort();
                int len = pgdTagData.readRawInt();
                // endpos lets the parser jump past any trailing bytes of an image entry.
                int endpos = pgdTagData.getPosition() + len;
                if (type == 3) { // image file entry
                    int dataFW = pgdTagData.readRawInt();
                    int dataFH = pgdTagData.readRawInt();
                    int dataFX = pgdTagData.readInt();
                    int dataFY = pgdTagData.readInt();
                    Rect rect = new Rect(
                            dataFX, dataFY,
                            dataFX + dataFW,
                            dataFY + dataFH);
                    rect.offset(offset.x, offset.y);
                    pgdTagData.skipBytes(8);
                    String imageFileName = pgdTagData.readString();
                    if (imageFileName.length() <= 0) {
                        throw new PageLoadException(PageLoadKind.PGD_VALUE_INVALID, "imageFile is invalid");
                    }

                    // Created at the first image entry or, failing that, after the first layer, so
                    // every page with at least one layer returns a PageImage.
                    if (pgd == null) {
                        pgd = new PageImage(layerCount);
                    }
                    rects[j] = rect;
                    names[j] = imageFileName;
                    pgdTagData.seekTo(endpos);
                }
                else {
                    pgdTagData.skipBytes(len);
                }
            }
            if (pgd == null) {
                pgd = new PageImage(layerCount);
            }
            pgd.getPageRects()[i]=layerRect;
            pgd.getAllLayerRects()[i]=rects;
            pgd.getAllImageNames()[i]=names;
        }

        return pgd;
    }


    /**
     * Returns null when the page has no layer set or its set is empty, as for the second half of a
     * split spread. Hotspots are taken from layer 0. If a second layer has a hotspot with the same
     * id, that rect becomes the base rect; otherwise the layer 0 rect is reused. Each rect is
     * mapped by toPageRect against its own layer's area.
     */
    private Hotspot[] buildHotspots(int pageIndex) {
        Hotspot[] hotspots = null;
        LayerSet layers = getLayerSet(pageIndex);
        if (layers != null && layers.getLayerCount() != 0) {
            int layerCount = 1;
            if (layers.getLayerCount() > 1) {
                layerCount = 2;
            }
            LinkedHashMap spots0 = layers.getLayerHotspots(0);
            LinkedHashMap spots1 = layerCount == 2
                    ? layers.getLayerHotspots(1) : null;
            hotspots = new Hotspot[spots0.size()];
            int index = 0;
            for (Object entry : spots0.entrySet()) {
                @SuppressWarnings("unchecked")
                Map.Entry<Integer, HotSpot> e =
                        (Map.Entry<Integer, HotSpot>) entry;
                final int id = e.getKey();
                final HotSpot hotspot = e.getValue();
                final Rect area = hotspot.getArea();
                RectF bounds = toPageRect(layers.getLayerArea(0), area);
                Hotspot h = new Hotspot(id);
                h.setRect(bounds);

                if (layerCount == 2) {
                    HotSpot hotspot2 = (HotSpot) spots1.get(id);
                    if (hotspot2 != null) {
                        RectF bounds2 = toPageRect(
                                layers.getLayerArea(1),
                                hotspot2.getArea());
                        h.setBaseRect(bounds2);
                    } else {
                        h.setBaseRect(bounds);
                    }
                } else {
                    h.setBaseRect(bounds);
                }

                // Only type 0 hotspots with a positive delay get a delay, multiplied by 100: a
                // stored 15 becomes 1500.
                if (hotspot.getType() == 0 && hotspot.getDelay() > 0) {
                    h.setDelay(hotspot.getDelay() * 100);
                }
                hotspots[index++] = h;
            }
        }
        return hotspots;
    }

    /**
     * Only pages with format version above 0x5c are loaded and cached; other pages give null. A
     * PageLoadException yields null without caching, so a later call retries.
     */
    private LayerSet getLayerSet(int pageIndex) {
        LayerSet result = null;
        if (hasLayerSet(pageIndex)) {
            result = layerCache[pageIndex];
            if (result == null) {
                try {
                    result = loadLayerSet(pageIndex);
                    layerCache[pageIndex] = result;
                } catch (PageLoadException e) {
                    result = null;
                }
            }
        }
        return result;
    }

    /**
     * Parses the page's ACD. Tag 3 must be present, though both of its values are skipped. Tag 2
     * records hold a layer header laid out like the PGD one, followed by entries in which type 4
     * is a hotspot.
     */
    private LayerSet loadLayerSet(int pageIndex)
            throws PageLoadException {
        LayerSet layers = null;

        PageInfo pi = pages[pageIndex];

        ByteBuffer acdData = reader.getByteBuffer(pi.getImageFileName());
        if (acdData == null) {
            return null;
        }
        TagData acdTagData =
                TagDataParser.parseTagData(acdData, "SDCANCH");
        if (acdTagData==null){
            throw new PageLoadException(PageLoadKind.ACD_VALUE_INVALID,"acdTagData is null");
        }

        // 3 AD_TAG_EVENT_NUMBER_RANGE
        if (!acdTagData.seekToTag(3)) {
            throw new PageLoadException(PageLoadKind.ACD_VALUE_INVALID, "AD_TAG_EVENT_NUMBER_RANGE not found");
        }
        // range start / end (not used)
        acdTagData.readUnsignedShort();
        acdTagData.readUnsignedShort();

        // 2 AD_TAG_LAYER_INFORMATION
        if (!acdTagData.seekToTag(2)) {
            throw new PageLoadException(PageLoadKind.ACD_VALUE_INVALID, "AD_TAG_LAYER_INFORMATION not found");
        }

        // The second half of a split spread gets an empty set, so buildHotspots returns null for
        // it.
        if (pi.getSplitMode() == PageInfo.SPLIT_SPREAD && pi.getSpreadDirection() == PageInfo.SPREAD_FROM_PREV) {
            layers = new LayerSet(0);
        } else {
            // Sized by the number of tag 2 records, but only the first two are read below.
            int pagecount = acdTagData.countTags(2);
            layers = new LayerSet(pagecount);

            acdTagData.skipBytes(8);
            int layer0W = acdTagData.readRawInt();
            int layer0H = acdTagData.readRawInt();
            int layer0X = acdTagData.readInt();
            int layer0Y = acdTagData.readInt();
            Rect layer0Rect = scaledRect(layer0X, layer0Y, layer0W, layer0H, pi);
            Point offset0 = offsetForSpread(layer0W, layer0H, pi);

            int sb0size = acdTagData.readUnsignedShort();
            LayerArea sb0 = new LayerArea(sb0size);
            sb0.setArea(layer0Rect);
            LinkedHashMap spots0 = sb0.getHotspots();
            for (int j = 0; j < sb0size; ++j) {
                int type = acdTagData.readUnsignedShort();
                int len = acdTagData.readRawInt();
                int endpos = acdTagData.getPosition() + len;

                // Hotspot payload: id, x and y relative to the layer's top-left, an anchor type
                // for alignRect, width, height, then one byte each for action type and delay.
                if (type == 4) { // hotspot entry
                    HotSpot hotspot = new HotSpot();
                    int aid = acdTagData.readUnsignedShort();
                    hotspot.setId(aid);

                    int ax = acdTagData.readInt();
                    int ay = acdTagData.readInt();
                    int atype = acdTagData.readUnsignedShort();
                    int aw = acdTagData.readRawInt();
                    int ah = acdTagData.readRawInt();

                    // Example: a layer at (10, 20) with ax 100, ay 50, anchor 0 and size 40×30
                    // gives (110, 70)-(150, 100) before the spread shift.
                    Rect area = alignRect(
                            layer0Rect.left + ax, layer0Rect.top + ay,
                            aw, ah, atype);
                    area.offset(offset0.x, offset0.y);
                    hotspot.setArea(area);

                    int actionType = acdTagData.readByte();
                    int actionDelay = acdTagData.readByte();

                    hotspot.setType(actionType);
                    hotspot.setDelay(actionDelay);
                    spots0.put(hotspot.getId(), hotspot);
                    acdTagData.seekTo(endpos);
                }
                else {
                    acdTagData.skipBytes(len);
                }
            }

            layers.setLayer(0, sb0);


            // 2枚目のレイヤー情報があれば読み込む
            if (acdTagData.seekToOccurrence(2, 1)) {
                    acdTagData.skipBytes(8);
                    int layer1W = acdTagData.readRawInt();
                    int layer1H = acdTagData.readRawInt();
                    int layer1X = acdTagData.readInt();
                    int layer1Y = acdTagData.readInt();
                    Rect layer1Rect = scaledRect(layer1X, layer1Y, layer1W, layer1H, pi);
                    Point offset1 = offsetForSpread(layer1W, layer1H, pi);

                    int sb1size = acdTagData.readUnsignedShort();
                    LayerArea sb1 = new LayerArea(sb1size);
                    sb1.setArea(layer1Rect);
                    LinkedHashMap spots1 = sb1.getHotspots();
                    for (int j = 0; j < sb1size; ++j) {
                        int type = acdTagData.readUnsignedShort();

                        int len = acdTagData.readRawInt();
                        int endpos = acdTagData.getPosition() + len;

                        if (type == 4) { // hotspot entry
                            HotSpot hotspot = new HotSpot();
                            int aid = acdTagData.readUnsignedShort();
                            hotspot.setId(aid);
                            int ax = acdTagData.readInt();
                            int ay = acdTagData.readInt();
                            int atype = acdTagData.readUnsignedShort();
                            int aw = acdTagData.readRawInt();
                            int ah = acdTagData.readRawInt();

                            Rect area = alignRect(
                                    layer1Rect.left + ax, layer1Rect.top + ay,
                                    aw, ah, atype);
                            area.offset(offset1.x, offset1.y);
                            hotspot.setArea(area);

                            int actionType = acdTagData.readByte();
                            int actionDelay = acdTagData.readByte();

                            hotspot.setType(actionType);
                            hotspot.setDelay(actionDelay);
                            spots1.put(hotspot.getId(), hotspot);
                        }
                        // Seeking to endpos after every entry has the same effect as skipping len
                        // for entries that are not hotspots.
                        acdTagData.seekTo(endpos);
                    }
                    layers.setLayer(1, sb1);
                }
            }
        return layers;
    }

    /**
     * False for any index outside the page list, so callers need no range check.
     */
    private boolean hasLayerSet(int index) {
        if (index >= 0 && index < pages.length) {
            PageInfo pinfo = pages[index];
            return pinfo.formatVersion > 0x5c;
        }
        return false;
    }

    /**
     * Maps the request's char index to a target page. On the first call, while both caches are
     * null, it allocates them, preloads every page for a non-progressive reader, waits for page
     * 0's PGD and derives the book size from it. Later calls only return the page.
     */
    @Override
    public int layoutPages(RenderRequest request) throws RendererException {
        long targetIndex = request.getCharIndex();
        Rect viewSize = request.getRect();
        int targetPage = pageAtCharIndex(targetIndex);

        if (layerCache == null || pageCache2 == null) {
            layerCache = new LayerSet[pages.length];
            pageCache2 = new PageImage[pages.length];

            boolean progressive = reader.isProgressive();
            try {
                if (!progressive) {
                    for (int i = 0; i < pages.length; ++i) {
                        getPageImage(i);
                        getLayerSet(i);
                    }
                }

                // 最大5秒間、先頭ページのPGDのダウンロードを待つ
                PageImage pgd = getPageImage(0);
                // A non-progressive reader leaves after the first try, since waiting cannot make
                // its PGD appear.
                for (int i = 0; i < 50; ++i) {
                    pgd = getPageImage(0);
                    if (pgd != null || !progressive) {
                        break;
                    }
                    SystemClock.sleep(100);
                }

                if (pgd == null) {
                    if (progressive) {
                        throw new RendererException(ErrorType.LOAD_TIMEOUT_ERROR,
                                           "pgd was not downloaded while 5sec.");
                    }
                    else {
                        throw new RendererException(ErrorType.UNKNOWN,"pgd was broken?");
                    }
                }
                DebugLog.log("pgd complete");

                // While downloading, a target whose pair is not yet ready falls back to page 0.
                if (reader.isProgressive()) {
                    if (!canDisplayPair(targetPage)) {
                        targetPage = 0;
                    }
                }
                Rect pgdSize = pgd.getPageRect();

                pageBounds = new RectF(0,0,pgdSize.width(),pgdSize.height());
            } catch (RendererException e) {
                throw e;
            } catch (Exception e) {
                throw new RendererException(ErrorType.UNKNOWN,"exception occured",e);
            }

            // toPageRect divides by the book width and height set from these bounds, so zero sizes
            // are rejected.
            if (pageBounds.width() == 0 || pageBounds.height() == 0) {
                throw new RendererException(ErrorType.PARSE_CONTENT_ERROR,"all layer size = 0");
            }
            float aspect = pageBounds.height() / pageBounds.width();
            float size = Math.min(viewSize.width(), viewSize.height());

            bookInfo.setSize((int) pageBounds.width(), (int) pageBounds.height());

            // Entry i gets offset i, so pageCount reports the number of flattened entries.
            long[] legacyOffsets = new long[pages.length];
            for (int i = 0; i < legacyOffsets.length; ++i) {
                legacyOffsets[i] = i;
            }
            bookInfo.setLegacyOffsets(legacyOffsets);
            bookInfo.setPageCount(1);

            // 2 marks a book that is still downloading; isReadyToRender resets it to 0 and posts
            // ReaderStartTask once the reader is no longer progressive.
            bookInfo.setSelectedIndex(progressive ? 2 : 0);
        }
        return targetPage;
    }

    /**
     * Parses page 0's PGD directly, bypassing the cache, and draws it scaled to fit with filtering
     * on. Returns null when the PGD is unavailable or anything throws. Example: 1200×1600 into
     * 300×300 gives f 0.1875 and a 225×300 bitmap.
     */
    @Override
    public Bitmap createThumbnail(int maxWidth, int maxHeight) {
        Bitmap thumb = null;
        try {
            PageImage pgd = loadPageImage(0);
            if (pgd != null) {
                Rect pgdSize = pgd.getPageRect();
                final float f = Math.min((float) maxWidth / pgdSize.width(),
                        (float) maxHeight / pgdSize.height());
                final int w = Math.round(pgdSize.width() * f);
                final int h = Math.round(pgdSize.height() * f);
                Bitmap bmp = ViewerUtils.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bmp);
                RegionDrawer rd = new RegionDrawer(
                        this, pgd, new RectF(pgd.getPageRect()), 0);
                paint.setFilterBitmap(true);
                rd.draw(
                        c,
                        new RectF(0, 0, w, h),
                        paint
                );
                thumb = bmp;
            }
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                e.printStackTrace();
            }
        }
        return thumb;
    }

    /**
     * Fits bounds into the book size keeping its aspect ratio, scales rect by the same factor,
     * centres the fitted area, then divides by the book size. Example: book 1000×800, bounds
     * 500×500 and rect (100,100)-(200,200) give f 1.6, offset (100, 0) and (0.26, 0.2)-(0.42,
     * 0.4).
     */
    protected final RectF toPageRect(Rect bounds, Rect rect) {
        RectF r = new RectF(rect);
        float bw = bookInfo.getWidth();
        float bh = bookInfo.getHeight();
        float w = bounds.width();
        float h = bounds.height();
        float f = Math.min(bw / w, bh / h);
        w *= f;
        h *= f;
        r.left *= f;
        r.top *= f;
        r.right *= f;
        r.bottom *= f;
        r.offset((bw - w) / 2f, (bh - h) / 2f);
        r.left /= bw;
        r.top /= bh;
        r.right /= bw;
        r.bottom /= bh;
        return r;
    }

    /**
     * Drops the parsed book data and per-page caches before the base release.
     */
    @Override
    public void release() {
        layerCache = null;
        pageCache2 = null;

        ctdFileName = null;
        indexFileName = null;
        episodes = null;
        pages = null;

        decodeBuffer = null;

        super.release();
    }

    /**
     * col is a page index. Filtering follows highQuality, and a dark grey fill clipped to bounds
     * is drawn when there is no view.
     */
    @Override
    public void drawOverlay(
            Canvas canvas, RectF bounds, boolean highQuality, int col) {
        RegionDrawer view = getPageView(col);
        if (view != null) {
            paint.setFilterBitmap(highQuality);
            view.draw(canvas, bounds, paint);
        } else {
            canvas.save();
            canvas.clipRect(bounds);
            canvas.drawColor(0xff444444);
            canvas.restore();
        }
    }

    /**
     * A non-progressive reader reports every page ready, and the first call after the download
     * finishes flips selected index 2 to 0 and posts ReaderStartTask on the main handler. While
     * progressive, a page is ready only when its PGD has parsed, each image name it lists is
     * already an entry and, for pages with layer sets, its ACD has loaded.
     */
    @Override
    public boolean isReadyToRender(int pageIndex) {
        boolean result = true;
        if (!reader.isProgressive()) {
            // 読み込み完了後、選択状態を戻して通知する
            if (bookInfo.getSelectedIndex() == 2) {
                bookInfo.setSelectedIndex(0);
                ViewerUtils.getMainHandler().post(new ReaderStartTask(this));
            }
        }
        else {
            PageImage pi = getPageImage(pageIndex);
            if (pi != null) {
                HBReader hbReader = reader;
                List<String> entries = hbReader.getEntries();
                for (int i = 0; i < pi.getPageCount(); ++i) {
                    for (String name : pi.getImageNames(i)) {
                        if (!entries.contains(name)) {
                            result = false;
                            break;
                        }
                    }
                }
                if (result && hasLayerSet(pageIndex)) {
                    result = getLayerSet(pageIndex) != null;
                }
            }
            else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Returns null for a negative col. A cached ViewState from pageCache is reused; otherwise a
     * new one records col with neighbours col - 1 and col + 1, or -1 when col + 1 reaches the
     * legacy offset count. Hotspots, episode title, spread layout and view size are set on every
     * call.
     */
    @Override
    public ViewState getPageInfo(int col)
    {
        ViewState state;
        if (col < 0) {
            state = null;
        }
        else {
            state = (ViewState) pageCache.get(col);
            if (state == null) {
                int prev = col - 1;
                int next = col + 1 < bookInfo.getLegacyOffsetCount() ? col + 1 : -1;
                state = new ViewState();
                state.setMargins(col, prev, next);
                state.setTimestamp((long) col);
                state.setZoom(col);
                state.setPage(getPageOrientation(col));
            }
            PageInfo pi = pages[col];
            state.setRegions(buildHotspots(col));
            state.setSourceId(pi.getEpisode().getTitle());
            switch (pi.getSpreadDirection()) {
                case PageInfo.SPREAD_FROM_PREV: state.setLayoutType(SpreadMode.SPREAD_FROM_PREV); break;
                case PageInfo.SPREAD_TO_NEXT: state.setLayoutType(SpreadMode.SPREAD_TO_NEXT); break;
                default: state.setLayoutType(SpreadMode.NONE);break;
            }
            state.setViewSize(bookInfo.getWidth(), bookInfo.getHeight());
        }
        return state;
    }

    @Override
    public int pageCount() {
        return bookInfo.getLegacyOffsetCount();
    }

    /**
     * Only changes the bound; nothing is evicted until getPageView next misses.
     */
    @Override
    public void onPageChanged(int columnCount) {
        cacheSize = columnCount;
    }

    /**
     * Odd indexes get the flipped value: page 0 gets the column count, and page 1 gets
     * BookSettings.flipDirection of it.
     */
    protected int getPageOrientation(int col)
    {
        int orientation = bookInfo.getColumnCount();
        if ((col % 2) != 0)
            orientation = BookSettings.flipDirection(orientation);
        return orientation;
    }

    private static final int MAX_CACHE_NUM = 2;

    /**
     * Recycles the shared decode bitmap so the next decode allocates a fresh one instead of
     * reusing it.
     */
    @Override
    public void releaseBitmaps() {
        if (reusableBitmap != null) {
            reusableBitmap.recycle();
            reusableBitmap = null;
        }
    }
}
