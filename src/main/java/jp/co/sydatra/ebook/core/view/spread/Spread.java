/*
 * Holds the one or two SpreadEntry pages shown together, plus the geometry SpreadLayout writes
 * into its package-private fields: size, offset, the bounds of the fitted pages, the display
 * rectangle and the combined viewport regions. Getters return these live arrays and rectangles,
 * not copies.
 */
package jp.co.sydatra.ebook.core.view.spread;

import android.graphics.RectF;

import java.util.ArrayList;

import jp.co.sydatra.ebook.core.model.Hotspot;

public final class Spread {
    int index;
    final ArrayList entries = new ArrayList(2);
    final float[] size = { 0.0f, 0.0f };
    final float[] offset = { 0.0f, 0.0f, 0.0f };
    final RectF spreadBounds = new RectF();
    final RectF spreadRect = new RectF();
    final int[] pageIndices;
    Hotspot[] viewports;

    Spread(ArrayList entries) {
        this.entries.addAll(entries);
        // Sized from the initial entries; getPageIndices fills it.
        this.pageIndices = new int[entries.size()];
    }

    public int getIndex() {
        return this.index;
    }

    public ArrayList getEntries() {
        return this.entries;
    }

    /**
     * Refills the same cached array on every call, so references returned earlier see the refresh.
     */
    public int[] getPageIndices() {
        for (int i = 0; i < this.entries.size(); i++){
            this.pageIndices[i] = ((SpreadEntry) this.entries.get(i)).pageIndex;
        }
        return this.pageIndices;
    }

    public float[] getSize() {
        return this.size;
    }

    public float[] getOffset() {
        return this.offset;
    }

    /**
     * Equal when index matches and both hold the same non-zero count of entries with the same page
     * indices in order; spreads with no entries never compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Spread) {
            Spread spread = (Spread) o;
            if (getIndex() == spread.getIndex()) {
                int i = getEntries().size();
                if (i > 0 && i == spread.getEntries().size()) {
                    for (int j = 0; j < i; j++) {
                        if (((SpreadEntry) getEntries().get(j)).pageIndex != ((SpreadEntry) spread.getEntries().get(j)).pageIndex ) {
                            return false;
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public RectF getBounds() {
        return this.spreadBounds;
    }

    public RectF getDisplayRect() {
        return this.spreadRect;
    }
}
