/*
 * Holds one book's reading and display settings as plain serializable fields, each set to a
 * default by the constructor and then read or written through simple accessors. Chapter names and
 * their offsets are kept as two parallel arrays that change only together, through either
 * setChapters overload, and only when both inputs have equal length. getChapterCount reads the
 * offsets, which is why that count matches the number of names. flipDirection is a static helper
 * that shares no state with the instance.
 */
package jp.co.sydatra.ebook.core.model;

import java.io.Serializable;
import java.util.List;

public class BookSettings implements Serializable
{
    private boolean fixedLayout;
    private boolean locked;
    private boolean zoomEnabled;
    private boolean offline;

    /**
     * Deprecated offsets kept apart from the chapter data; only their count is exposed, through
     * getLegacyOffsetCount.
     */
    @Deprecated
    private long[] legacyOffsets;
    /**
     * Index i is the offset of the chapter named chapterNames[i].
     */
    private long[] chapterOffsets;

    private String title;
    private String subtitle;
    private String label;
    private String[] chapterNames;

    private int position;
    private int pageIndex;
    private int pageCount;
    private int width;
    private int height;
    private int revision;
    private int columnCount;
    /**
     * Starts at -1, which is outside any array index.
     */
    private int selectedIndex;

    private long timestamp;
    private float scale;
    private boolean pagingEnabled;

    public BookSettings()
    {
        // Arrays and strings start empty rather than null, so a fresh object reports zero chapters
        // and an empty title.
        legacyOffsets = new long[0];
        title = "";
        subtitle = "";
        chapterNames = new String[0];
        chapterOffsets = new long[0];
        pagingEnabled = true;
        columnCount = 2;
        zoomEnabled = true;
        offline = false;
        position = 0;
        pageIndex = 0;
        fixedLayout = false;
        locked = false;
        scale = 1.0f;
        width = 0;
        height = 0;
        pageCount = 0;
        selectedIndex = -1;
        label = "Unknown";
        // Starts at -1, while width, height and pageCount start at 0 until they are set.
        timestamp = -1;
        revision = 0;
    }

    // Swaps 1 with 2 and 3 with 4; other values are returned unchanged
    public static int flipDirection(int direction)
    {
        // Applying it twice returns the original value for any input, e.g. 3 becomes 4 and then 3
        // again.
        switch (direction)
        {
            case 1:
                direction = 2;
                break;
            case 2:
                direction = 1;
                break;
            case 3:
                direction = 4;
                break;
            case 4:
                direction = 3;
                break;
        }

        return direction;
    }

    public int getWidth()
    {
        return width;
    }

    public void setScale(float scale)
    {
        this.scale = scale;
    }

    @Deprecated
    public void setPageCount(int pageCount)
    {
        this.pageCount = pageCount;
    }

    public void setSize(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setChapters(List nameList, List offsetList)
    {
        // Unequal sizes are ignored without an error: three names with two offsets leave the
        // current chapters in place.
        if (offsetList.size() == nameList.size())
        {
            // Copies into new arrays, so later changes to the caller's lists do not reach this
            // object.
            long[] offsets = new long[offsetList.size()];
            String[] names = new String[nameList.size()];

            for (int i = 0; i < offsets.length; i++)
            {
                // A null offset throws NullPointerException on unboxing and a non-Long throws
                // ClassCastException; both happen before the fields are assigned, so the old
                // chapters remain.
                offsets[i] = (Long)offsetList.get(i);
                names[i] = (String)nameList.get(i);
            }

            chapterOffsets = offsets;
            chapterNames = names;
        }
    }

    public void setPagingEnabled(boolean pagingEnabled)
    {
        this.pagingEnabled = pagingEnabled;
    }

    @Deprecated
    public void setLegacyOffsets(long[] offsets)
    {
        // Stored as given; a null array makes getLegacyOffsetCount throw NullPointerException.
        legacyOffsets = offsets;
    }

    public void setChapters(String[] names, long[] offsets)
    {
        // Same length rule as the List overload, but the arrays are kept by reference rather than
        // copied, and a null argument throws NullPointerException here.
        if (offsets.length == names.length)
        {
            chapterOffsets = offsets;
            chapterNames = names;
        }
    }

    public int getHeight()
    {
        return height;
    }

    public void setColumnCount(int count)
    {
        columnCount = count;
    }

    public void setSubtitle(String subtitle)
    {
        this.subtitle = subtitle;
    }

    public void setZoomEnabled(boolean zoomEnabled)
    {
        this.zoomEnabled = zoomEnabled;
    }

    public int getColumnCount()
    {
        return columnCount;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public void setOffline(boolean offline)
    {
        this.offline = offline;
    }

    public void setPageIndex(int pageIndex)
    {
        this.pageIndex = pageIndex;
    }

    public void setLocked(boolean locked)
    {
        this.locked = locked;
    }

    public boolean isPagingEnabled()
    {
        return pagingEnabled;
    }

    @Deprecated
    public int getLegacyOffsetCount()
    {
        return legacyOffsets.length;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    public String getTitle()
    {
        return title;
    }

    public void setSelectedIndex(int index)
    {
        selectedIndex = index;
    }

    public int getChapterCount()
    {
        return chapterOffsets.length;
    }

    public String[] getChapterNames()
    {
        // Returns the internal array itself, so writes by the caller change this object.
        return chapterNames;
    }

    public long[] getChapterOffsets()
    {
        // As with getChapterNames, the caller gets the stored array, not a copy.
        return chapterOffsets;
    }

    public int getPageIndex()
    {
        return pageIndex;
    }

    public int getPosition()
    {
        return position;
    }

    public boolean isOffline()
    {
        return offline;
    }

    public boolean isLocked()
    {
        return locked;
    }

    public int getSelectedIndex()
    {
        return selectedIndex;
    }

    public String getLabel()
    {
        return label;
    }

    public long getTimestamp()
    {
        return timestamp;
    }
}
