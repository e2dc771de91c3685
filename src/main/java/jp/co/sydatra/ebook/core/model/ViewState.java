/*
 * Mutable holder for one page view's state: view and content sizes, margins, zoom, page, layout
 * type, direction, source id, scroll mode, load flag and hotspot regions. Setters store values as
 * given and getters return them. hasContent and allowsScrollBoth are the only members that derive
 * a result from the stored fields.
 */
package jp.co.sydatra.ebook.core.model;

public class ViewState
{
    private int marginLeft;
    private int marginTop;
    private int marginRight;
    private int viewWidth;
    private int viewHeight;
    private int contentWidth;
    private int contentHeight;
    private int columns = 2;
    private int rows = 2;
    private int zoom;

    private long timestamp;
    /**
     * Layout type and direction start as NONE rather than null.
     */
    private SpreadMode layoutType = SpreadMode.NONE;
    private int page = 0;
    private Direction direction = Direction.NONE;

    private String sourceId;
    private String scrollMode;
    private boolean loaded = false;

    /**
     * Null until setRegions is called, so getRegions can return null.
     */
    private Hotspot[] regions;

    public long getTimestamp()
    {
        return timestamp;
    }

    public void setZoom(int zoom)
    {
        this.zoom = zoom;
    }

    public void setViewSize(int width, int height)
    {
        viewWidth = width;
        viewHeight = height;
    }

    public void setMargins(int left, int top, int right)
    {
        marginLeft = left;
        marginTop = top;
        marginRight = right;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public void setSourceId(String id)
    {
        sourceId = id;
    }

    public void setLayoutType(SpreadMode layoutType)
    {
        this.layoutType = layoutType;
    }

    public void setLoaded(boolean loaded)
    {
        this.loaded = loaded;
    }

    public void setRegions(Hotspot[] regions)
    {
        // Kept by reference; later writes to the caller's array show through getRegions.
        this.regions = regions;
    }

    public int getMarginLeft()
    {
        return marginLeft;
    }

    public void setPage(int page)
    {
        this.page = page;
    }

    public void setContentSize(int contentWidth, int contentHeight)
    {
        this.contentWidth = contentWidth;
        this.contentHeight = contentHeight;
    }

    public void setScrollMode(String mode)
    {
        scrollMode = mode;
    }

    public Hotspot[] getRegions()
    {
        return regions;
    }

    public SpreadMode getLayoutType()
    {
        return layoutType;
    }

    public int getViewWidth()
    {
        return viewWidth;
    }

    public int getViewHeight()
    {
        return viewHeight;
    }

    public int getContentWidth()
    {
        return contentWidth;
    }

    public int getContentHeight()
    {
        return contentHeight;
    }

    public boolean hasContent()
    {
        // Both sides must be positive: a fresh object at 0 by 0, or a size like 800 by 0, counts
        // as having no content.
        return (contentWidth > 0) && (contentHeight > 0);
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    public boolean allowsScrollBoth()
    {
        // A null mode gives false instead of throwing, and the test is a substring match, so any
        // mode text containing the token passes.
        return (scrollMode != null) && scrollMode.contains("access:scroll-both");
    }
}
