/*
 * Pairs a page index with its ViewState and two rectangles filled by SpreadLayout: fitRect within
 * the spread, and drawRect, which is the same rectangle moved by the spread's offset.
 */
package jp.co.sydatra.ebook.core.view.spread;

import android.graphics.RectF;

import jp.co.sydatra.ebook.core.model.ViewState;

public class SpreadEntry {
    final int pageIndex;
    final ViewState page;
    final RectF fitRect = new RectF();
    final RectF drawRect = new RectF();

    public SpreadEntry(int pageIndex, ViewState page) {
        this.pageIndex = pageIndex;
        this.page = page;
    }

    public int getPageIndex() {
        return this.pageIndex;
    }

    public ViewState getPage() {
        return this.page;
    }

    public RectF getFitRect() {
        return this.fitRect;
    }

    public RectF getDrawRect() {
        return this.drawRect;
    }
}
