package jp.co.sydatra.ebook.core.view.layer;

import java.util.ArrayList;
import java.util.LinkedList;

import jp.co.sydatra.animation.a.Rect2;
import jp.co.sydatra.animation.a.Vector2;
import jp.co.sydatra.animation.a.Vector3;
import jp.co.sydatra.ebook.core.animation.Transaction;
import jp.co.sydatra.ebook.core.animation.layer.extended.ExtendedLayerController;
import jp.co.sydatra.ebook.core.view.AsyncPageRenderer;
import jp.co.sydatra.ebook.core.view.spread.Spread;
import jp.co.sydatra.ebook.core.view.spread.SpreadEntry;

/**
 * Layer showing one spread: a PageLayer for each of its pages, placed at the spread's offset.
 * Instances are pooled; SpreadLayout.bindPageView obtains and sets them up, release returns them.
 */
public class PageRenderer extends ExtendedLayerController {

    /**
     * Told when a page turn on this spread starts, steps, ends or is given up.
     */
    public interface FlipCallback {
        void onFlipStart();

        void onFlipStep();

        void onFlipEnd();

        void onFlipCancel();
    }

    private static final LinkedList POOL = new LinkedList();

    /** A page's loading spinner goes once its image is rendered. */
    private static final PageLayer.Listener SPINNER_HIDER = new PageLayer.Listener() {
        @Override
        public void onPageRendered(PageLayer layer) {
            layer.setHidden(false);
        }

        @Override
        public void onPageLoading(PageLayer layer) {
        }
    };

    private final ArrayList pageLayers = new ArrayList(2);
    private FlipCallback listener;
    private AsyncPageRenderer reader;
    private Spread spread;
    private int displayMode;
    private int fitFlags;
    private boolean reverseOrder;

    public static PageRenderer obtain() {
        synchronized (POOL) {
            return POOL.isEmpty() ? new PageRenderer() : (PageRenderer) POOL.poll();
        }
    }

    public PageRenderer() {
        setAnchorPoint(new Vector2(0.0f, 0.0f));
    }

    public void setListener(FlipCallback listener) {
        this.listener = listener;
    }

    public FlipCallback getListener() {
        return listener;
    }

    public void setReader(AsyncPageRenderer reader) {
        this.reader = reader;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public void setFitFlags(int fitFlags) {
        this.fitFlags = fitFlags;
    }

    public int getFitFlags() {
        return fitFlags;
    }

    public void setReverseOrder(boolean reverseOrder) {
        this.reverseOrder = reverseOrder;
    }

    public boolean isReverseOrder() {
        return reverseOrder;
    }

    public Spread getSpread() {
        return spread;
    }

    /**
     * Places this layer at the spread's display rect and starts rendering each of its pages. The
     * pages of a previous spread are recycled first.
     */
    public void setSpread(Spread spread) {
        clearPages();
        this.spread = spread;
        if (spread == null) {
            return;
        }
        float[] offset = spread.getOffset();
        float[] size = spread.getSize();
        setBounds(new Rect2(0.0f, 0.0f, size[0], size[1]));
        setPosition(new Vector3(offset[0], offset[1], offset[2]));
        for (Object entry : spread.getEntries()) {
            PageLayer page = PageLayer.obtain();
            page.setRenderer(reader);
            page.setListener(SPINNER_HIDER);
            page.setPage((SpreadEntry) entry);
            addSublayer(page);
            pageLayers.add(page);
            page.detach();
        }
    }

    /**
     * The PageLayers of this spread, left to right as laid out.
     */
    public ArrayList getPageLayers() {
        return pageLayers;
    }

    /**
     * The left and right halves of the spread that a page turn folds: its two pages, or its one
     * page twice.
     */
    public PageLayer[] getCurlLayers() {
        PageLayer first = pageLayers.isEmpty() ? null : (PageLayer) pageLayers.get(0);
        PageLayer last = pageLayers.isEmpty() ? null : (PageLayer) pageLayers.get(pageLayers.size() - 1);
        return new PageLayer[] { first, last };
    }

    public void setAlpha(float alpha) {
        setOpacity(alpha);
    }

    private void clearPages() {
        for (Object page : pageLayers) {
            ((PageLayer) page).recycle();
        }
        pageLayers.clear();
    }

    /**
     * Detaches the layer, recycles its pages and puts it back into the pool.
     */
    public void release() {
        Transaction.begin().setEnabled(false);
        removeFromSuperlayer();
        clearPages();
        setOpacity(1.0f);
        Transaction.commit();
        spread = null;
        reader = null;
        listener = null;
        synchronized (POOL) {
            POOL.offer(this);
        }
    }
}
