/*
 * Keeps a reading position as a page index plus an index into that page's regions, which are the
 * Hotspot arrays SpreadLayout stores on each page. getViewport and selectViewport set the position
 * and mark the cursor active. nextViewport and previousViewport then step region by region and
 * cross into neighbouring pages. setLayout must be called first, because only getViewport checks
 * for a missing layout. After deactivate, the step methods and getCurrentViewport return null
 * until a position is set again.
 */
package jp.co.sydatra.ebook.core.view.spread;

import jp.co.sydatra.ebook.core.model.Hotspot;
import jp.co.sydatra.ebook.core.model.SpreadMode;
import jp.co.sydatra.ebook.core.model.ViewState;

public class PageCursor {
    private SpreadLayout layout;
    /**
     * Holds a page index as passed to SpreadLayout.getPage, not a spread index; it is -1 until a
     * position is set.
     */
    private int currentSpread = -1;
    private int viewportIndex = 0;
    private boolean active = false;

    /**
     * Returns the remembered viewport if pageIndex is the page last used, otherwise the page's
     * first viewport. A SPREAD_FROM_PREV page uses the regions of the page before it. Returns null
     * before a layout is set, for an out-of-range index or a page without regions.
     */
    public Hotspot getViewport(int pageIndex) {
        if (this.layout == null || pageIndex < 0 || pageIndex >= this.layout.getBookPageCount()) {
            return null;
        }
        Hotspot[] arrHotspot;
        ViewState page = this.layout.getPage(pageIndex);
        arrHotspot = page.getRegions();
        // When the page continues the previous one, the earlier page's regions are used and the
        // position is recorded against that earlier page.
        if (page.getLayoutType() == SpreadMode.SPREAD_FROM_PREV) {
            pageIndex--;
            page = this.layout.getPage(pageIndex);
            arrHotspot = page.getRegions();
        }
        int newViewportIndex = this.viewportIndex;
        if (arrHotspot == null) {
            return null;
        }
        // Moving to another page starts at region 0, while asking again for the same page keeps
        // the index; e.g. at page 3 region 2, getViewport(3) returns region 2 again.
        if (this.currentSpread != pageIndex) {
            newViewportIndex = 0;
        }
        // Covers a stored index past the end, as when a rebuild produced fewer regions.
        if (newViewportIndex >= arrHotspot.length) {
            newViewportIndex = 0;
        }
        this.currentSpread = pageIndex;
        this.viewportIndex = newViewportIndex;
        this.active = true;
        return arrHotspot[newViewportIndex];
    }

    /**
     * Jumps to a chosen region and uses region 0 when viewportIndex is past the end. viewportIndex
     * must not be negative, SPREAD_FROM_PREV pages are not redirected, and a layout must already
     * be set.
     */
    public Hotspot selectViewport(int pageIndex, int viewportIndex) {
        if (pageIndex < 0 || pageIndex >= this.layout.getBookPageCount()) {
            return null;
        }
        Hotspot[] regions = this.layout.getPage(pageIndex).getRegions();
        if (regions == null) {
            return null;
        }
        int newViewportIndex = viewportIndex;
        if (newViewportIndex >= regions.length) {
            newViewportIndex = 0;
        }
        this.currentSpread = pageIndex;
        this.viewportIndex = newViewportIndex;
        this.active = true;
        return regions[newViewportIndex];
    }

    /**
     * Does not reset the stored position, so a new layout keeps the old page and region indices.
     */
    public void setLayout(SpreadLayout layout) {
        this.layout = layout;
    }

    public boolean isActive() {
        return this.active;
    }

    public int getCurrentSpread() {
        return this.currentSpread;
    }

    public int getViewportIndex() {
        return this.viewportIndex;
    }

    public void deactivate() {
        this.active = false;
    }

    /**
     * Reads the regions afresh, so it returns null if the stored index no longer fits the page's
     * regions.
     */
    public Hotspot getCurrentViewport() {
        if (!isActive()) {
            return null;
        }
        Hotspot[] regions = this.layout.getPage(this.currentSpread).getRegions();
        if (regions == null) {
            return null;
        }
        if (this.viewportIndex < regions.length) {
            return regions[this.viewportIndex];
        }
        return null;
    }

    /**
     * Steps to the next region of the current page, or past its last region to region 0 of the
     * next page; e.g. page 4 with 3 regions at index 2 moves to page 5 region 0. Returns null on
     * the last page.
     */
    public Hotspot nextViewport() {
        if (!isActive()) {
            return null;
        }
        Hotspot[] regions = this.layout.getPage(this.currentSpread).getRegions();
        if (regions != null && this.viewportIndex + 1 < regions.length) {

            this.viewportIndex++;
            return regions[this.viewportIndex];

        } else if (this.currentSpread < this.layout.getBookPageCount() - 1) {

            this.currentSpread++;
            Hotspot[] spreadRegions = this.layout.getPage(this.currentSpread).getRegions();
            // One page without regions is skipped; if the following page also lacks them, null is
            // returned with the page index already advanced.
            if (spreadRegions == null && this.currentSpread < this.layout.getBookPageCount() - 1) {
                this.currentSpread++;
                spreadRegions = this.layout.getPage(this.currentSpread).getRegions();
            }
            if (spreadRegions == null) {
                return null;
            }
            this.viewportIndex = 0;
            return spreadRegions[this.viewportIndex];

        }
        return null;
    }

    /**
     * Mirrors nextViewport: before region 0 it moves to the previous page and lands on that page's
     * last region.
     */
    public Hotspot previousViewport() {
        if (!isActive()) {
            return null;
        }
        Hotspot[] regions = this.layout.getPage(this.currentSpread).getRegions();
        if (regions != null && this.viewportIndex - 1 >= 0) {

            this.viewportIndex--;
            return regions[this.viewportIndex];

        } else if (this.currentSpread > 0) {

            this.currentSpread--;
            Hotspot[] spreadRegions = this.layout.getPage(this.currentSpread).getRegions();
            if (spreadRegions == null && this.currentSpread > 0) {
                this.currentSpread--;
                spreadRegions = this.layout.getPage(this.currentSpread).getRegions();
            }
            if (spreadRegions == null) {
                return null;
            }
            this.viewportIndex = spreadRegions.length - 1;
            return spreadRegions[this.viewportIndex];
        }
        return null;
    }
}
