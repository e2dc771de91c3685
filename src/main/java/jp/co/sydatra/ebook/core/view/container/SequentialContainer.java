/*
 * Keeps the list of page renderers in step with a visible rectangle, holding one renderer for each
 * spread whose display rect intersects it, in ascending spread index. refreshPages updates that
 * list in place, dropping renderers that left the rectangle and binding new spreads on both sides.
 * When nothing survives it falls back to loadPagesInRect, which clears the list and rescans from
 * index 0. Both wrap their layer edits in a Transaction opened with setEnabled(false) and
 * committed at the end, and both choose layer stacking from the layout's isRightBound. addPageView
 * and clearPageViews work on the same list without calling the scroll layer themselves.
 */
package jp.co.sydatra.ebook.core.view.container;

import android.graphics.RectF;

import jp.co.sydatra.ebook.core.animation.Transaction;
import jp.co.sydatra.ebook.core.view.layer.PageRenderer;
import jp.co.sydatra.ebook.core.view.spread.Spread;

/**
 * 表示ページを連続したインデックスで管理するコンテナビュー。
 */

public abstract class SequentialContainer extends BaseContainer {

    public SequentialContainer(ContainerCallbacks callbacks) {
        super(callbacks);
    }

    public void refreshPages(RectF rect) {
        if (pageContainer != null) {
            Transaction.begin().setEnabled(false);

            int pcount = pageContainer.getSpreadCount();
            // Removing by object shifts later items left, so --i revisits the same slot; with
            // three renderers, removing the one at 0 makes the old item 1 the new item 0.
            for (int i = 0; i < pages.size(); ++i) {
                PageRenderer pv = pages.get(i);
                if (!RectF.intersects(pv.getSpread().getDisplayRect(), rect)) {
                    pv.release();
                    pages.remove(pv);
                    --i;
                }
            }

            if (pages.size() == 0) {
                loadPagesInRect(rect);
            } else {
                // Relies on the list being in ascending spread order, so these are the lowest and
                // highest bound indices.
                int head = pages.getFirst().getSpread().getIndex();
                int last = pages.getLast().getSpread().getIndex();

                // Walks down to 0 without stopping at a miss, prepending each hit so order stays
                // ascending; pages [5,6] with spreads 4 and 3 now visible become [4,5,6] and then
                // [3,4,5,6].
                for (int i = head - 1; i >= 0; --i) {
                    Spread spread = pageContainer.getSpread(i);
                    if (spread == null) {
                        continue;
                    }
                    if (RectF.intersects(spread.getDisplayRect(), rect)) {
                        PageRenderer pv = pageContainer.bindPageView(i, null, this);
                        // Lower indices go to the bottom of the stack when right-bound and to the
                        // top otherwise, mirroring the upward loop below and loadPagesInRect.
                        if (pageContainer.isRightBound()) {
                            getScrollLayer().insertSublayer(pv, 0);
                        } else {
                            getScrollLayer().addSublayer(pv);
                        }
                        pages.add(0, pv);
                    }
                }
                for (int i = last + 1; i < pcount; ++i) {
                    Spread spread = pageContainer.getSpread(i);
                    if (spread == null) {
                        continue;
                    }
                    if (RectF.intersects(spread.getDisplayRect(), rect)) {
                        PageRenderer pv = pageContainer.bindPageView(i, null, this);
                        if (pageContainer.isRightBound()) {
                            getScrollLayer().addSublayer(pv);
                        } else {
                            getScrollLayer().insertSublayer(pv, 0);
                        }
                        pages.add(pv);
                    }
                }
            }

            Transaction.commit();
        }
    }

    public void loadPagesInRect(RectF rect) {
        clearPageViews();

        // The clear above runs first, so a missing layout still leaves pages empty.
        if (pageContainer == null) {
            return;
        }

        Transaction.begin().setEnabled(false);

        int pcount = pageContainer.getSpreadCount();
        for (int i = 0; i < pcount; ++i) {
            Spread spread = pageContainer.getSpread(i);
            if (spread == null) {
                continue;
            }
            RectF bounds = spread.getDisplayRect();
            if (RectF.intersects(bounds, rect)) {
                // 表示範囲内のとき
                PageRenderer pv = pageContainer.bindPageView(i, null, this);
                if (pageContainer.isRightBound()) {
                    getScrollLayer().addSublayer(pv);
                } else {
                    getScrollLayer().insertSublayer(pv, 0);
                }
                pages.add(pv);
            } else if (bounds.left > rect.right) {
                // ページが表示範囲の右側にあるときループを抜ける
                break;
            }
        }

        Transaction.commit();
    }

    @Override
    public PageRenderer addPageView(int index) {
        PageRenderer pv = pageContainer.bindPageView(index, null, this);

        // Inserts before the first renderer whose spread index is larger; for indices [3, 5] and
        // index 4, idx becomes 1.
        int idx = 0;
        while (idx < pages.size()) {
            if (index < pages.get(idx).getSpread().getIndex()) {
                break;
            }
            ++idx;
        }
        // idx is handed to PageIndexHelper for the new renderer before the list insert; no layer
        // is added and no transaction is opened here.
        PageIndexHelper.setIndex(pv, idx);
        pages.add(idx, pv);

        return pv;
    }

    @Override
    public void clearPageViews() {
        // Drains the list from its head, releasing each renderer as it leaves.
        while (!pages.isEmpty()) {
            PageRenderer pv = pages.remove();
            pv.release();
        }
    }

}
