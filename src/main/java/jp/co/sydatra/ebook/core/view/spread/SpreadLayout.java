/*
 * Groups the book's pages into spreads of one or two pages and lays the spreads out as a strip
 * with a gap between them. rebuild drives the work in order: it derives the gap from the view
 * bounds, reads the reader's page count and lets buildSpreads pair pages. arrangeSpreads then
 * positions each spread by the form's layout type, sizes it with sizeToBounds, sizeToWidth or
 * sizeToHeight, and asks the viewport generator for reading regions. setForm and setViewBounds
 * must be called before rebuild. Results land on the Spread and SpreadEntry objects, on the pages'
 * regions and in overflow, where the lookup methods and bindPageView read them.
 */
package jp.co.sydatra.ebook.core.view.spread;

import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import jp.co.sydatra.ebook.core.animation.Transaction;
import jp.co.sydatra.ebook.core.model.BookSettings;
import jp.co.sydatra.ebook.core.model.Hotspot;
import jp.co.sydatra.ebook.core.model.SpreadMode;
import jp.co.sydatra.ebook.core.model.ViewState;
import jp.co.sydatra.ebook.core.common.config.HBBookForm;
import jp.co.sydatra.ebook.core.common.config.HBViewportGenerator;
import jp.co.sydatra.ebook.core.view.AsyncPageRenderer;
import jp.co.sydatra.ebook.core.view.container.ViewContainer;
import jp.co.sydatra.ebook.core.view.layer.PageRenderer;

public class SpreadLayout {

    /**
     * Replaced on each rebuild. For right-bound, non-stacked books each new spread is prepended,
     * so the spread holding page 0 ends up last.
     */
    private final ArrayList spreads = new ArrayList();
    private int bookPageCount = 0;

    private final RectF viewBounds = new RectF();
    /**
     * Only forwarded to renderers by bindPageView.
     */
    private int displayMode = 0;
    /**
     * When (fitFlags & 2) is set, rebuild adds a gap between spreads; the full value is also
     * forwarded to renderers.
     */
    private int fitFlags = 2;
    /**
     * Only forwarded to renderers; buildSpreads derives its own page order from isRightBound.
     */
    private boolean reverseOrder = true;
    /**
     * Gap as a share of the shorter view side: 0.1 × 600 gives 60 for a 1000×600 view.
     */
    private float gapRatio = 0.1f;
    private float gap = 0.0f;
    /**
     * How far the laid-out content exceeds the view in x and y, never negative; written by
     * arrangeSpreads.
     */
    private final float[] overflow = { 0.0f, 0.0f };

    private AsyncPageRenderer reader;
    private HBBookForm form;
    private HBViewportGenerator viewportGenerator;

    public SpreadLayout(AsyncPageRenderer reader) {
        this.reader = reader;
    }

    /**
     * Returns the largest rectangle with the page's aspect ratio inside the left half, right half
     * or whole of a viewWidth × viewHeight box; a page with zero width or height gets the whole
     * box unchanged. A height-limited page is pushed toward the centre line, LEFT against the
     * right edge of its half and RIGHT against the left edge, so a pair meets in the middle. A
     * width-limited page is centred vertically.
     */
    private RectF computeFitRect(ViewState info, Alignment alignment,
                                 float viewWidth, float viewHeight) {

        RectF fitRect = new RectF();
        float contentWidth = info.getViewWidth();
        float contentHeight = info.getViewHeight();

        switch (alignment) {
            case LEFT:
                fitRect.set(0.0f, 0.0f, viewWidth / 2.0f, viewHeight);
                if (contentWidth > 0.0f && contentHeight > 0.0f) {
                    if (contentHeight / contentWidth > fitRect.height() / fitRect.width()) { // FIT the contents to the view height
                        float x = fitRect.left;
                        // Example: view 1000×600 gives a left half of 500×600, and a page of
                        // 400×800 (ratio 2, above 1.2) scales to width 400 × 600 / 800 = 300, so
                        // left = 500 − 300 = 200 and the rectangle is (200, 0, 500, 600).
                        fitRect.left = (fitRect.width() - contentWidth * fitRect.height() / contentHeight) + x;
                    } else { // FIT the contents to the view width
                        float y = (fitRect.height() - contentHeight * fitRect.width() / contentWidth) / 2.0f;
                        fitRect.inset(0.0f, y);
                    }
                }
                break;
            case RIGHT:
                fitRect.set(viewWidth / 2.0f, 0.0f, viewWidth, viewHeight);
                if (contentWidth > 0.0f && contentHeight > 0.0f) {
                    if (contentHeight / contentWidth > fitRect.height() / fitRect.width()) { // fit to height
                        fitRect.right -= fitRect.width() - contentWidth * fitRect.height() / contentHeight;
                    } else { // fit to width
                        float y = (fitRect.height() - contentHeight * fitRect.width() / contentWidth) / 2.0f;
                        fitRect.inset(0.0f, y);
                    }
                }
                break;
            case CENTER:
                fitRect.set(0.0f, 0.0f, viewWidth, viewHeight);
                if (contentWidth > 0.0f && contentHeight > 0.0f) {
                    if (contentHeight / contentWidth > fitRect.height() / fitRect.width()) { // fit to height
                        float x = (fitRect.width() - contentWidth * fitRect.height() / contentHeight) / 2.0f;
                        fitRect.inset(x, 0.0f);
                    } else { // fit to width
                        // Example: box 1000×600 and page 800×400 (ratio 0.5, below 0.6) give a
                        // scaled height of 400 × 1000 / 800 = 500 and an inset of (600 − 500) / 2
                        // = 50, so the rectangle is (0, 50, 1000, 550).
                        float y = (fitRect.height() - contentHeight * fitRect.width() / contentWidth) / 2.0f;
                        fitRect.inset(0.0f, y);
                    }
                }
                break;
        }

        return fitRect;
    }

    /**
     * Places each spread one gap past the previous one, along x for most layout types and along y
     * for types 4 and 7, and records how far the total exceeds the view. Types 8 and 9 put every
     * spread at the origin; types 10 and 11 keep offsets at zero and move only the display
     * rectangle. Each spread is sized before its viewports are generated, because sizing gives
     * size-less pages the book's size, which generateViewports then reads.
     */
    private ArrayList arrangeSpreads(ArrayList spreads) {

        float viewWidth = this.viewBounds.width();
        float viewHeight = this.viewBounds.height();

        float contentWidth = 0.0f;
        float contentHeight = 0.0f;

        switch (form.getLayoutType()) {
            case 0:
            case 1:
            {
                float x = 0.0f;
                for (int i = 0; i < spreads.size(); i++) {
                    Spread spread = (Spread) spreads.get(i);
                    spread.offset[0] = x;
                    spread.offset[1] = 0.0f;
                    // Types 0 and 1 scale a spread to the view height when its first page's
                    // allowsScrollBoth is true, and otherwise fit it to the view.
                    if (spread.getEntries().size() > 0
                            && ((SpreadEntry) spread.getEntries().get(0)).page.allowsScrollBoth()) {
                        sizeSpread(spread, FitMode.VERTICAL);
                    } else {
                        sizeSpread(spread, FitMode.MAX);
                    }
                    x = x + spread.size[0] + this.gap;

                    spread.viewports =
                            generateViewports(spread, this.viewportGenerator,
                                    (int) viewWidth, (int) viewHeight);
                }
                // The trailing gap is removed: two spreads 1000 wide with gap 60 sit at x 0 and
                // 1060, content width is 2060, and overflow in x is 2060 − 1000 = 1060 for a
                // 1000-wide view.
                contentWidth = x - this.gap;
                break;
            }
            case 4:
            {
                float y = 0.0f;
                for (int i = 0; i < spreads.size(); i++) {
                    Spread spread = (Spread) spreads.get(i);
                    spread.offset[0] = 0.0f;
                    spread.offset[1] = y;
                    sizeSpread(spread, FitMode.HORIZONTAL);
                    y = y + spread.size[1] + this.gap;

                    spread.viewports =
                            generateViewports(spread, this.viewportGenerator,
                                    (int) viewWidth, (int) viewHeight);
                }
                contentHeight = y - this.gap;
                break;
            }
            case 6:
            {
                float x = 0.0f;
                for (int i = 0; i < spreads.size(); i++) {
                    Spread spread = (Spread) spreads.get(i);
                    spread.offset[0] = x;
                    spread.offset[1] = 0.0f;
                    sizeSpread(spread, FitMode.VERTICAL);
                    x = x + spread.size[0] + this.gap;

                    spread.viewports =
                            generateViewports(spread, this.viewportGenerator,
                                    (int) viewWidth, (int) viewHeight);
                }
                contentWidth = x - this.gap;
                break;
            }
            case 7:
            {
                float y = 0.0f;
                for (int i = 0; i < spreads.size(); i++) {
                    Spread spread = (Spread) spreads.get(i);
                    spread.offset[0] = 0.0f;
                    spread.offset[1] = y;
                    sizeSpread(spread, FitMode.HORIZONTAL);
                    y = y + spread.size[1] + this.gap;

                    spread.viewports =
                            generateViewports(spread, this.viewportGenerator,
                                    (int) viewWidth, (int) viewHeight);
                }
                contentHeight = y - this.gap;
                break;
            }
            case 5:
            {
                float x = 0.0f;
                for (int i = 0; i < spreads.size(); i++) {
                    Spread spread = (Spread) spreads.get(i);
                    // Offsets are rounded to whole pixels while x keeps accumulating unrounded
                    // widths.
                    spread.offset[0] = Math.round(x);
                    spread.offset[1] = Math.round(0.0f);
                    sizeSpread(spread, FitMode.VERTICAL);
                    x = x + spread.size[0] + this.gap;

                    spread.viewports =
                            generateViewports(spread, this.viewportGenerator,
                                    (int) viewWidth, (int) viewHeight);
                }
                contentWidth = x - this.gap;
                break;
            }
            case 8:
            case 9:
            {
                // Every spread shares the origin and no content length is accumulated, so overflow
                // stays 0.
                for (int i = 0; i < spreads.size(); i++) {
                    Spread spread = (Spread) spreads.get(i);
                    spread.offset[0] = 0.0f;
                    spread.offset[1] = 0.0f;
                    sizeSpread(spread, FitMode.MAX);

                    spread.viewports =
                            generateViewports(spread, this.viewportGenerator,
                                    (int) viewWidth, (int) viewHeight);
                }
                break;
            }
            case 10:
            case 11:
            {
                float x = 0.0f;
                for (int i = 0; i < spreads.size(); i++) {
                    Spread spread = (Spread) spreads.get(i);
                    spread.offset[0] = 0.0f;
                    spread.offset[1] = 0.0f;
                    sizeSpread(spread, FitMode.MAX);
                    // Fit and draw rectangles are computed at the origin; only spreadRect is then
                    // shifted by the running x, and the entries' drawRect are not.
                    spread.spreadRect.offset(x, 0.0f);
                    x = x + spread.size[0] + this.gap;

                    spread.viewports =
                            generateViewports(spread, this.viewportGenerator,
                                    (int) viewWidth, (int) viewHeight);
                }
                contentWidth = x - this.gap;
                break;
            }
            default:
            {
                float x = 0.0f;
                for (int i = 0; i < spreads.size(); i++) {
                    Spread spread = (Spread) spreads.get(i);
                    spread.offset[0] = x;
                    spread.offset[1] = 0.0f;
                    sizeSpread(spread, FitMode.MAX);
                    x = x + spread.size[0] + this.gap;

                    spread.viewports =
                            generateViewports(spread, this.viewportGenerator,
                                    (int) viewWidth, (int) viewHeight);
                }
                contentWidth = x - this.gap;
                break;
            }
        }

        // Each layout type accumulates only one axis, so the other overflow is 0; an empty list
        // gives −gap, which is clamped to 0.
        this.overflow[0] = Math.max(0.0f, contentWidth - viewWidth);
        this.overflow[1] = Math.max(0.0f, contentHeight - viewHeight);

        return spreads;
    }

    /**
     * Pairs pages into spreads and adds them to arrSpreads, which it returns; when the reader has
     * no book info it returns null and adds nothing. Pages whose info is null are skipped and form
     * no spread. A page pairs with the next one according to its layout type and the form, and the
     * partner is consumed so it never starts a spread of its own.
     */
    private ArrayList buildSpreads(ArrayList arrSpreads, int nCount) {

        BookSettings bookInfo = this.reader.getBookInfo();
        if (bookInfo == null) {
            return null;
        }

        // Books labelled EPUB or OMF pair a SPREAD_TO_NEXT page only in a two-up layout type;
        // other books always pair it.
        boolean fOMF = "EPUB".equals(bookInfo.getLabel()) || "OMF".equals(bookInfo.getLabel());
        boolean fTwoUp = isSpreadLayout();
        boolean fReverseOrder = !isStackedLayout() && isRightBound();

        for (int i = 0; i < nCount; i++) {
            ArrayList arrPages = new ArrayList(2);
            ViewState page = this.reader.getPageInfo(i);
            if (page != null) {
                boolean fSpread = false;
                ViewState spreadPage = null;
                // The last page has no partner and always stands alone.
                if ((i + 1) < nCount) {
                    switch (page.getLayoutType()) {
                        case SPREAD_TO_NEXT:
                            fSpread = fOMF && !fTwoUp ? false : true;
                            break;
                        case NONE:
                            // A plain page pairs only in two-up types and never at index 0, so
                            // pages 0 to 4 that are all NONE give spreads [0], [1, 2] and [3, 4].
                            fSpread = (i > 0) && fTwoUp;
                            break;
                    }
                    if (fSpread) {
                        spreadPage = this.reader.getPageInfo(i + 1);
                        // A next page marked SPREAD_CENTER is never taken as a partner; it gets a
                        // spread of its own on a later pass.
                        fSpread = (spreadPage != null) &&
                                spreadPage.getLayoutType() != SpreadMode.SPREAD_CENTER;
                    }
                }

                if (fSpread && spreadPage != null) {
                    // Right-bound, non-stacked books store the later page first and prepend each
                    // spread, so the list runs from the book's end to its start.
                    if (fReverseOrder) {
                        arrPages.add(new SpreadEntry(i + 1, spreadPage));
                        arrPages.add(new SpreadEntry(i, page));
                    } else {
                        arrPages.add(new SpreadEntry(i, page));
                        arrPages.add(new SpreadEntry(i + 1, spreadPage));
                    }

                    // Skips the partner page just placed.
                    i++;
                } else {
                    // In layout type 11 a lone first page is marked SPREAD_FROM_PREV on the page
                    // object itself, so sizeToBounds aligns it as the second half of a pair.
                    if (i == 0 && this.form.getLayoutType() == 11) {
                        page.setLayoutType(SpreadMode.SPREAD_FROM_PREV);
                    }

                    arrPages.add(new SpreadEntry(i, page));
                }

                Spread elem = new Spread(arrPages);
                if (fReverseOrder) {
                    arrSpreads.add(0, elem);
                } else {
                    arrSpreads.add(elem);
                }
            }
        }

        // Indices are assigned after building, so each index equals the spread's list position
        // even after prepending.
        for (int i = 0; i < arrSpreads.size(); i++) {
            ((Spread) arrSpreads.get(i)).index = i;
        }

        return arrSpreads;
    }

    /**
     * Maps MAX to sizeToBounds, VERTICAL to sizeToWidth (pages scaled to the view height) and
     * HORIZONTAL to sizeToHeight (pages scaled to the view width); each routine stores the size on
     * the spread as well as returning it.
     */
    private float[] sizeSpread(Spread spread, FitMode mode) {
        float size[];
        switch (mode) {
            case MAX:
                size = sizeToBounds(spread);
                break;
            case VERTICAL:
                size = sizeToWidth(spread);
                break;
            case HORIZONTAL:
                size = sizeToHeight(spread);
                break;
            default:
                size = null;
                break;
        }
        return size;
    }

    /**
     * Gives each page of the spread its reading regions and returns them concatenated in entry
     * order. With a generator, existing regions are converted from page fractions to pixel Rects
     * and passed in with the page and view sizes, and any new list that comes back is converted
     * back to fractions. Without a generator the page's own regions are kept. Pages left without
     * regions add nothing, so the result can be empty but is not null.
     */
    private Hotspot[] generateViewports(Spread spread, HBViewportGenerator viewportGenerator,
            int viewWidth, int viewHeight) {

        ArrayList hotspotGroups = new ArrayList();
        int n = 0;

        for (SpreadEntry spreadEntry : (ArrayList<SpreadEntry>) spread.entries) {
            ViewState page = spreadEntry.page;
            int w = page.getViewWidth();
            int h = page.getViewHeight();
            Hotspot[] regions = page.getRegions();
            List<Rect> viewports = null;

            if (viewportGenerator != null) {
                if (regions != null) {
                    List<Rect> custom = new ArrayList<Rect>();
                    int length = regions.length;
                    for (int r = 0; r < length; r++) {
                        Hotspot hs = regions[r];
                        RectF hsr = hs.getRect();
                        // Example: on an 800×1200 page, fractions (0.5, 0, 1, 0.5) become
                        // Rect(400, 0, 800, 600); the casts truncate toward zero.
                        Rect rect = new Rect((int) (w * hsr.left),
                                (int) (h * hsr.top),
                                (int) (w * hsr.right),
                                (int) (hsr.bottom * h));
                        custom.add(rect);
                    }
                    viewports = Collections.unmodifiableList(custom);
                }
                // viewports is still null here when the page has no regions, and is passed as
                // null.
                List<Rect> generated = viewportGenerator.generateViewports(viewports,
                        page.getViewWidth(), page.getViewHeight(), viewWidth, viewHeight);
                // A null result, or the very list passed in, keeps the page's existing regions.
                if (generated != null && generated != viewports) {
                    int size = generated.size();
                    regions = new Hotspot[size];
                    for (int i = 0; i < size; i++) {
                        Rect rect = generated.get(i);
                        RectF r = new RectF((float) rect.left / w, (float) rect.top / h,
                                (float) rect.right / w, (float) rect.bottom / h);
                        // Generated hotspots are numbered from 0 within each page, with rect and
                        // base rect both set to the same fractions.
                        Hotspot hs = new Hotspot(i);
                        hs.setRect(r);
                        hs.setBaseRect(r);
                        regions[i] = hs;
                    }
                }
            }
            if (regions != null) {
                // Writing the regions back onto the page lets PageCursor read them, and makes the
                // next rebuild feed them to the generator again.
                page.setRegions(regions);
                n += regions.length;
                // Groups are appended in entry order; right-bound spreads already list the later
                // page first.
                if (isRightBound()) {
                    hotspotGroups.add(hotspotGroups.size(), regions);
                } else {
                    hotspotGroups.add(regions);
                }
            }
        }

        Hotspot[] viewports = new Hotspot[n];
        int i = 0;
        for (Hotspot[] regions : (ArrayList<Hotspot[]>) hotspotGroups) {
            for (Hotspot hs : regions) {
                viewports[i] = hs;
                i++;
            }
        }
        return viewports;
    }

    /**
     * Fits the spread into a box of sizeX × viewHeight. In two-up layout types, or when the spread
     * has two pages, each page is aligned within a half or centred according to its layout type;
     * otherwise a lone page is centred in the view. spreadBounds becomes the union of the fitted
     * rectangles, size becomes the box, and spreadRect is the box placed at the spread's offset.
     */
    private float[] sizeToBounds(Spread spread) {
        float viewWidth = this.viewBounds.width();
        float viewHeight = this.viewBounds.height();

        float sizeX = 0.0f;
        float sizeY = 0.0f;

        RectF spreadRect = new RectF();
        int n = spread.entries.size();
        boolean fTwoUp = isSpreadLayout();

        for (int i = 0; i < n; i++) {
            ViewState page = ((SpreadEntry) spread.entries.get(i)).page;
            RectF fitRect = new RectF();
            RectF displayRect = new RectF();

            // A page with no size yet takes the book's size, which gives it an aspect ratio to fit
            // and stays on the page.
            if (page.getViewWidth() == 0 && page.getViewHeight() == 0) {
                BookSettings book = getBook();
                page.setViewSize(book.getWidth(), book.getHeight());
            }

            if (fTwoUp || n != 1) { // TWO-UP layout
                // Two pages outside a two-up type, except in type 8, get a box twice the view
                // width: a 1000-wide view gives a 2000-wide spread with a 1000-wide half for each
                // page.
                sizeX = (!fTwoUp && this.form.getLayoutType() != 8) ?
                        2.0f * viewWidth : viewWidth;
                sizeY = viewHeight;

                // SPREAD_TO_NEXT goes to the right half in right-bound books and the left half
                // otherwise, SPREAD_FROM_PREV the opposite, and plain pages by entry position;
                // right-bound spreads list the later page first, so it lands on the left.
                switch (page.getLayoutType()) {
                    case SPREAD_TO_NEXT:
                        fitRect.set(computeFitRect(page, isRightBound() ? Alignment.RIGHT : Alignment.LEFT,
                                sizeX, sizeY));

                        break;
                    case NONE:
                        if (n == 1) {
                            fitRect.set(computeFitRect(page, Alignment.CENTER, sizeX, sizeY));
                        } else if (i == 0) {
                            fitRect.set(computeFitRect(page, Alignment.LEFT, sizeX, sizeY));
                        } else if (i == 1) {
                            fitRect.set(computeFitRect(page, Alignment.RIGHT, sizeX, sizeY));
                        }
                        break;
                    case SPREAD_FROM_PREV:
                        fitRect.set(computeFitRect(page, isRightBound() ? Alignment.LEFT : Alignment.RIGHT,
                                sizeX, sizeY));
                        break;
                    case SPREAD_CENTER:
                        fitRect.set(computeFitRect(page, Alignment.CENTER, sizeX, sizeY));
                        break;
                    default:
                        break;
                }
            } else { // ONE-UP layout
                sizeX = viewWidth;
                sizeY = viewHeight;
                fitRect.set(computeFitRect(page, Alignment.CENTER, sizeX, sizeY));
            }

            // An empty fit rectangle adds nothing to spreadBounds and leaves the entry's previous
            // fitRect and drawRect as they were.
            if (!fitRect.isEmpty()) {
                spreadRect.union(fitRect);

                ((SpreadEntry) spread.entries.get(i)).fitRect.set(fitRect);

                displayRect.set(fitRect);
                displayRect.offset(spread.offset[0], spread.offset[1]);
            }

            if (!displayRect.isEmpty()) {
                ((SpreadEntry) spread.getEntries().get(i)).drawRect.set(displayRect);
            }
        }

        spread.spreadBounds.set(spreadRect);
        spread.size[0] = sizeX;
        spread.size[1] = sizeY;
        spread.spreadRect.set(spread.offset[0], spread.offset[1],
                spread.offset[0] + spread.size[0],
                spread.offset[1] + spread.size[1]);

        return spread.size;
    }

    /**
     * Lays the pages side by side, each scaled to the view height with its aspect kept, using
     * content size when the page has content and view size otherwise. Example: view height 600 and
     * pages 400×800 and 500×1000 give widths 300 and 300, so the spread is 600×600 with the second
     * page starting at x 300.
     */
    private float[] sizeToWidth(Spread spread) {
        float viewHeight = this.viewBounds.height();
        float sizeX = 0.0f;
        float sizeY = 0.0f;
        int n = spread.entries.size();
        RectF spreadRect = new RectF();
        for (int i = 0; i < n; i++) {
            ViewState page = ((SpreadEntry) spread.entries.get(i)).page;
            if (page.getViewWidth() == 0 && page.getViewHeight() == 0) {
                BookSettings book = getBook();
                page.setViewSize(book.getWidth(), book.getHeight());
            }
            // pages are placed side by side, each scaled to the view height
            float offsetX = sizeX;
            float offsetY = 0.0f;
            float width = 0.0f;
            float height = 0.0f;
            if (page.hasContent()) {
                width = page.getContentWidth();
                height = page.getContentHeight();
            } else {
                width = page.getViewWidth();
                height = page.getViewHeight();
            }
            width = width * viewHeight / height;
            height = viewHeight;

            RectF fitRect = new RectF();
            RectF displayRect = new RectF();
            fitRect.set(offsetX, offsetY, offsetX + width, offsetY + height);
            if (!fitRect.isEmpty()) {
                spreadRect.union(fitRect);

                ((SpreadEntry) spread.entries.get(i)).fitRect.set(fitRect);
                displayRect.set(fitRect);
                displayRect.offset(spread.offset[0], spread.offset[1]);
            }
            if (!displayRect.isEmpty()) {
                ((SpreadEntry) spread.getEntries().get(i)).drawRect.set(displayRect);
            }

            sizeX += width;
            sizeY = height;
        }

        spread.spreadBounds.set(spreadRect);
        spread.size[0] = sizeX;
        spread.size[1] = sizeY;
        spread.spreadRect.set(spread.offset[0], spread.offset[1],
                spread.offset[0] + spread.size[0],
                spread.offset[1] + spread.size[1]);

        return spread.size;
    }

    /**
     * A single page is scaled to the full view width and its scaled height becomes the spread
     * height. In a pair, each page takes half the view width, with a height from its view size
     * rather than its content size, and the spread height is taken from the last page. Example:
     * view 1000 wide and a single page of 800×1200 give (0, 0, 1000, 1500); in a pair the same
     * page is 500 wide and 750 tall.
     */
    private float[] sizeToHeight(Spread spread) {
        float viewWidth = this.viewBounds.width();
        float sizeX = 0.0f;
        float sizeY = 0.0f;
        int n = spread.entries.size();
        RectF spreadRect = new RectF();
        for (int i = 0; i < n; i++) {
            ViewState page = ((SpreadEntry) spread.entries.get(i)).page;
            if (page.getViewWidth() == 0 && page.getViewHeight() == 0) {
                BookSettings book = getBook();
                page.setViewSize(book.getWidth(), book.getHeight());
            }
            RectF fitRect = new RectF();
            RectF displayRect = new RectF();
            if (n == 1) { // a single page spans the whole view width
                float width = 0.0f;
                float height = 0.0f;
                if (page.hasContent()) {
                    width = page.getContentWidth();
                    height = page.getContentHeight();
                } else {
                    width = page.getViewWidth();
                    height = page.getViewHeight();
                }
                height = height * viewWidth / width;
                fitRect.set(0.0f, sizeY, 0.0f + viewWidth, sizeY + height);
                sizeY += height;
                sizeX = viewWidth;
            } else { // each page of the pair takes half of the view width
                float offsetX = 0.0f;
                // A SPREAD_TO_NEXT page moves to the right half in right-bound books, and a
                // SPREAD_FROM_PREV page does so in left-bound books; other pages start at x 0.
                switch (page.getLayoutType()) {
                    case SPREAD_TO_NEXT:
                        if (isRightBound()) {
                            offsetX = viewWidth / 2.0f;
                        }
                        break;
                    case SPREAD_FROM_PREV:
                        if (!isRightBound()) {
                            offsetX = viewWidth / 2.0f;
                        }
                        break;
                    default:
                        break;
                }
                float width = viewWidth / 2.0f;
                sizeY = page.getViewHeight() * width / page.getViewWidth();
                fitRect.set(offsetX, 0.0f, offsetX + width, 0.0f + sizeY);
                sizeX = viewWidth;
            }

            if (!fitRect.isEmpty()) {
                spreadRect.union(fitRect);

                ((SpreadEntry) spread.entries.get(i)).fitRect.set(fitRect);
                displayRect.set(fitRect);
                displayRect.offset(spread.offset[0], spread.offset[1]);
            }
            if (!displayRect.isEmpty()) {
                ((SpreadEntry) spread.getEntries().get(i)).drawRect.set(displayRect);
            }
        }
        spread.spreadBounds.set(spreadRect);
        spread.size[0] = sizeX;
        spread.size[1] = sizeY;
        spread.spreadRect.set(spread.offset[0], spread.offset[1],
                spread.offset[0] + spread.size[0],
                spread.offset[1] + spread.size[1]);

        return spread.size;
    }

    /**
     * Configures a renderer for the spread at spreadIndex between Transaction.begin, with
     * setEnabled(false), and Transaction.commit. A renderer passed in is reused; otherwise one
     * comes from PageRenderer.obtain. Listener, reader, display mode, fit flags and order are set
     * before the spread is looked up. For an out-of-range index, a renderer obtained here is
     * released, and null is returned even when one was passed in.
     */
    public PageRenderer bindPageView(int spreadIndex,
                                     PageRenderer localPageRenderer,
                                     ViewContainer viewContainer) {
        Transaction.begin().setEnabled(false);

        boolean obtained = localPageRenderer == null;
        if (obtained) {
            localPageRenderer = PageRenderer.obtain();
        }

        PageRenderer pageRenderer = localPageRenderer;
        pageRenderer.setListener(new ContainerListener(this, viewContainer));
        pageRenderer.setReader(this.reader);
        pageRenderer.setDisplayMode(this.displayMode);
        pageRenderer.setFitFlags(this.fitFlags);
        pageRenderer.setReverseOrder(this.reverseOrder);
        Spread spread = getSpread(spreadIndex);
        if (spread == null) {
            if (obtained) {
                pageRenderer.release();
            }
            pageRenderer = null;
        } else {
            pageRenderer.setSpread(spread);
        }
        Transaction.commit();

        return pageRenderer;
    }

    /**
     * Must run after the form and view bounds are set. The gap is derived first because
     * arrangeSpreads reads it; spreads are then cleared, rebuilt from the reader's current page
     * count and arranged. If the reader has no book info the list stays empty and overflow ends at
     * 0.
     */
    public void rebuild() {
        if ((this.fitFlags & 2) != 0) {
            this.gap = Math.min(this.viewBounds.width(), this.viewBounds.height()) * this.gapRatio;
        } else {
            this.gap = 0.0f;
        }

        this.bookPageCount = this.reader.getPageCount();
        this.spreads.clear();

        buildSpreads(this.spreads, this.bookPageCount);

        arrangeSpreads(this.spreads);
    }

    public void setDisplayMode(int mode) {
        this.displayMode = mode;
    }

    /**
     * Copies the bounds; they affect layout only at the next rebuild.
     */
    public void setViewBounds(RectF bounds) {
        this.viewBounds.set(bounds);
    }

    public RectF getViewBounds() {
        return this.viewBounds;
    }

    public void setForm(HBBookForm bookForm) {
        this.form = bookForm;
    }

    public void setViewportGenerator(HBViewportGenerator viewportGenerator) {
        this.viewportGenerator = viewportGenerator;
    }

    /**
     * Read only by bindPageView, so the new value reaches renderers bound afterwards.
     */
    public void setReverseOrder(boolean fReverseOrder) {
        if (this.reverseOrder != fReverseOrder) {
            this.reverseOrder = fReverseOrder;
        }
    }

    public int getFitFlags() {
        return this.fitFlags;
    }

    /**
     * The gap bit takes effect at the next rebuild; renderers see the value when next bound.
     */
    public void setFitFlags(int fitFlags) {
        if (this.fitFlags != fitFlags) {
            this.fitFlags = fitFlags;
        }
    }

    public Spread getSpread(int spreadIndex) {
        if (spreadIndex < 0 || spreadIndex >= getSpreadCount()) {
            return null;
        }
        return (Spread) this.spreads.get(spreadIndex);
    }

    public boolean isReverseOrder() {
        return this.reverseOrder;
    }

    /**
     * Linear scan that returns the spread's position in the list, or -1; with right-bound ordering
     * the positions run opposite to page order.
     */
    public int findSpreadIndex(int pageIndex) {
        int n = getSpreadCount();
        for (int i = 0; i < n; i++) {
            Iterator iterator = ((Spread) this.spreads.get(i)).entries.iterator();
            while (iterator.hasNext()) {
                if (pageIndex == ((SpreadEntry) iterator.next()).pageIndex) {
                    return i;
                }
            }
        }
        return -1;
    }

    public HBViewportGenerator getViewportGenerator() {
        return this.viewportGenerator;
    }

    public int getSpreadCount() {
        return this.spreads == null ? -1 : this.spreads.size();
    }

    /**
     * Searches only the spreads from the last rebuild, so pages skipped for missing info, and any
     * index before a rebuild, give null.
     */
    public ViewState getPage(int pageIndex) {
        Spread spread = getSpread(findSpreadIndex(pageIndex));
        if (spread != null) {
            for (SpreadEntry entry : (ArrayList<SpreadEntry>) spread.entries) {
                if (entry.pageIndex == pageIndex) {
                    return entry.page;
                }
            }
        }
        return null;
    }

    /**
     * Returns the live list, which rebuild clears and refills.
     */
    public ArrayList<Spread> getSpreads() {
        return this.spreads;
    }

    /**
     * Same lookup as getPage, but returns the entry with its fit and draw rectangles.
     */
    public SpreadEntry getSpreadEntry(int pageIndex) {
        Spread spread = getSpread(findSpreadIndex(pageIndex));
        if (spread != null) {
            for (SpreadEntry entry : (ArrayList<SpreadEntry>) spread.entries) {
                if (entry.pageIndex == pageIndex) {
                    return entry;
                }
            }
        }
        return null;
    }

    public float[] getOverflow() {
        return this.overflow;
    }

    public BookSettings getBook() {
        BookSettings bookInfo = this.reader.getBookInfo();
        return bookInfo;
    }

    /**
     * True only when book info exists and reports 2 columns; drives page order in buildSpreads and
     * page placement in the sizing routines.
     */
    public boolean isRightBound() {
        return (getBook() != null) && (getBook().getColumnCount() == 2);
    }

    /**
     * Types 4 and 7, which arrangeSpreads stacks along y; they keep reading order even in
     * right-bound books.
     */
    public boolean isStackedLayout() {
        return (this.form != null) &&
                ((this.form.getLayoutType() == 4) || (this.form.getLayoutType() == 7));
    }

    /**
     * Two-up types: only in these do plain pages pair, and sizeToBounds splits the view into
     * halves even for a lone page.
     */
    public boolean isSpreadLayout() {
        if (this.form != null) {
            switch (this.form.getLayoutType()) {
                case 2:
                case 3:
                case 5:
                case 9:
                case 11:
                    return true;
            }
        }
        return false;
    }

    /**
     * Page count read from the reader at the last rebuild; PageCursor uses it to bound page
     * indices.
     */
    public int getBookPageCount() {
        return this.bookPageCount;
    }
}
