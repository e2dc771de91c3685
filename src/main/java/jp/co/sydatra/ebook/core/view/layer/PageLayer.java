/*
 * Shows one page of a spread. It sizes and places itself from the page's fit rectangle, renders
 * the page asynchronously into a pooled bitmap, and displays the result through a child
 * ImageLayer, with a SpinnerLayer while loading. Instances are reused through a static pool:
 * obtain, setRenderer, setPage and detach start a render. onRenderResult swaps the finished bitmap
 * in and returns the old one to BitmapPool, and recycle cancels work, frees the bitmap and puts
 * the layer back. mapPoint and mapPointInverse convert between root coordinates and bitmap pixels.
 */
package jp.co.sydatra.ebook.core.view.layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextPaint;

import java.util.LinkedList;

import jp.co.sydatra.animation.a.MatrixBase;
import jp.co.sydatra.animation.a.Rect2;
import jp.co.sydatra.animation.a.Vector2;
import jp.co.sydatra.animation.a.Vector3;
import jp.co.sydatra.ebook.core.ViewerUtils;
import jp.co.sydatra.ebook.core.animation.Transaction;
import jp.co.sydatra.ebook.core.animation.layer.extended.ExtendedLayerController;
import jp.co.sydatra.ebook.core.model.ViewState;
import jp.co.sydatra.ebook.core.util.DebugLog;
import jp.co.sydatra.ebook.core.view.AsyncPageRenderer;
import jp.co.sydatra.ebook.core.view.AsyncPageRenderer.RenderCallback.RenderState;
import jp.co.sydatra.ebook.core.view.AsyncPageRenderer.RenderResult;
import jp.co.sydatra.ebook.core.view.AsyncPageRenderer.RenderTask;
import jp.co.sydatra.ebook.core.view.bitmappool.BitmapPool;
import jp.co.sydatra.ebook.core.view.spread.SpreadEntry;

public class PageLayer extends ExtendedLayerController {

    /**
     * Told when the page image is shown, or when a placeholder is shown while the page loads.
     */
    public interface Listener {
        void onPageRendered(PageLayer layer);

        void onPageLoading(PageLayer layer);
    }

    /**
     * Shared by all threads through synchronized (POOL). obtain takes from the head and recycle
     * adds to the tail.
     */
    private static final LinkedList POOL = new LinkedList();
    private final SpinnerLayer spinnerLayer = new SpinnerLayer();
    private final ImageLayer imageLayer = new ImageLayer();
    private final TextPaint textPaint = new TextPaint();
    /**
     * Size in pixels of the bitmap rendered for the page, set by setPage. detach allocates this
     * size, and the point mappings scale by it.
     */
    private final RectF clipRect = new RectF();
    private Listener listener = null;
    private SpreadEntry page = null;
    /**
     * Only this task's results are shown; results from any other task are released to the pool.
     */
    private RenderTask renderTask = null;
    protected AsyncPageRenderer renderer = null;

    public static PageLayer obtain() {
        synchronized (POOL) {
            return POOL.isEmpty() ? new PageLayer() : (PageLayer) POOL.poll();
        }
    }

    public PageLayer() {
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(30);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // setPage places the layer by the top-left corner of its fit rectangle.
        setAnchorPoint(new Vector2(0.0f, 0.0f));

        imageLayer.setAnchorPoint(new Vector2(0.0f, 0.0f));
        this.addSublayer(imageLayer);

        spinnerLayer.setAnchorPoint(new Vector2(0.0f, 0.0f));
    }

    /**
     * Changes p in place and returns it. With bounds 500 wide and a clipRect 1000 wide, x is
     * doubled after the layer conversion. Zero-sized bounds skip the scaling.
     */
    public PointF mapPoint(PointF p) {
        Vector2 v = this.convertPointToLayer(new Vector2(p.x, p.y), getRootLayer());
        p.x = v.getX();
        p.y = v.getY();
        Rect2 boundsRect = getBounds();
        if (boundsRect.getSize().getWidth() > 0.0f && boundsRect.getSize().getHeight() > 0.0f) {
            p.x = p.x * (clipRect.width() / boundsRect.getSize().getWidth());
            p.y = p.y * (clipRect.height() / boundsRect.getSize().getHeight());
        }
        return p;
    }

    /**
     * A result counts only if it comes from the current task and the layer still shows the page
     * index it was rendered for. Every other non-cancelled bitmap goes back to BitmapPool.
     */
    void onRenderResult(RenderTask task, RenderState state) {
        RenderResult result = (RenderResult) task.getResult();
        Bitmap bitmap = result.bitmap;
        int pageIndex = result.pageIndex;
        if (task == renderTask) {
            if (state == RenderState.Rendered) {
                if (page != null && page.getPageIndex() == pageIndex) {
                    DebugLog.log("onPageRendered:" + pageIndex);
                    Bitmap oldBitmap = imageLayer.asLayer();
                    imageLayer.setBitmap(bitmap);
                    if (oldBitmap != null) {
                        // 描画中のことを考慮して、直ちにrecycleしない
                        BitmapPool.getInstance().release(oldBitmap);
                    }

                    jp.co.sydatra.ebook.core.renderer.b.PageLayer context = renderer.getPageData(pageIndex);
                    imageLayer.setListener(context);

                    // Disabling the transaction applies the new bounds at once instead of
                    // animating them.
                    Transaction.begin().setEnabled(false);
                    RectF fitRect = page.getFitRect();
                    Rect2 boundsRect = new Rect2(0.0f, 0.0f, fitRect.width(), fitRect.height());
                    imageLayer.setBounds(boundsRect);
                    Transaction.commit();

                    if (listener != null) {
                        listener.onPageRendered(this);
                    }
                } else {
                    // キャンセルされてたらBitmapは不要
                    BitmapPool.getInstance().release(bitmap);
                }
            } else if (state == RenderState.NotReady) {
                // A not-ready result is shown as a placeholder: the bitmap is filled white with
                // centred text, and the layer is made visible, which drops the spinner.
                // progressRunnable is then scheduled 3 seconds later.
                if (page != null && page.getPageIndex() == pageIndex) {
                    DebugLog.log("onPageProgressive:" + pageIndex);
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawColor(Color.WHITE);
                    canvas.drawText("Now Loading...", bitmap.getWidth() / 2, bitmap.getHeight() / 2, textPaint);

                    Bitmap oldBitmap = imageLayer.asLayer();
                    imageLayer.setBitmap(bitmap);
                    if (oldBitmap != null) {
                        BitmapPool.getInstance().release(oldBitmap);
                    }

                    Transaction.begin().setEnabled(false);
                    RectF fitRect = page.getFitRect();
                    Rect2 boundsRect = new Rect2(0.0f, 0.0f, fitRect.width(), fitRect.height());
                    imageLayer.setBounds(boundsRect);
                    Transaction.commit();

                    setHidden(false);
                    if (listener != null) {
                        listener.onPageLoading(this);
                    }

                    ViewerUtils.getMainHandler().postDelayed(progressRunnable, 3000L);
                } else {
                    BitmapPool.getInstance().release(bitmap);
                }
            } else if (state == RenderState.Canceled) {
                // NOP
            } else {
                // Any other state only returns the bitmap. A cancelled result is left alone
                // because addInitialAlphaAnimation and recycle release the bitmap themselves when
                // cancel() returns true.
                BitmapPool.getInstance().release(bitmap);
            }
            // Cleared for every state, so a later result from this task takes the stale branch.
            renderTask = null;
        } else {
            // キャンセルされたtaskが生成したbitmapかもしれない
            if (state == RenderState.Canceled) {
                // NOP
            } else {
                BitmapPool.getInstance().release(bitmap);
            }
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setRenderer(AsyncPageRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * A null page only drops the bitmap reference. Otherwise the layer takes the fit rectangle's
     * size and top-left position. clipRect is the fit size when the page has content and the view
     * size on Honeycomb and later. On older versions it is the view size only when that is
     * narrower than the fit width. The spinner is centred, re-added if setHidden removed it, and
     * its delayed progress animation is scheduled.
     */
    public void setPage(SpreadEntry page) {
        this.page = page;
        if (page == null) {
            imageLayer.setBitmap(null);
        } else {
            RectF fitRect = page.getFitRect();

            Rect2 boundsRect = new Rect2(0.0f, 0.0f, fitRect.width(), fitRect.height());
            setBounds(boundsRect);
            setPosition(new Vector3(fitRect.left, fitRect.top, 0.0f));

            ViewState state = page.getPage();
            if (state.hasContent()) {
                clipRect.set(0, 0, fitRect.width(), fitRect.height());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                clipRect.set(0, 0, state.getViewWidth(), state.getViewHeight());
            } else if (state.getViewWidth() < fitRect.width()) {
                clipRect.set(0, 0, state.getViewWidth(), state.getViewHeight());
            } else {
                clipRect.set(0, 0, fitRect.width(), fitRect.height());
            }

            spinnerLayer.setAnchorPoint(new Vector2(0.5f, 0.5f));
            spinnerLayer.setPosition(new Vector3(fitRect.width() / 2.0f, fitRect.height() / 2.0f, 0.0f));
            // 進捗表示開始時にaddSublayerして、進捗表示終了時にremoveAllAnimationでremoveするので
            // アニメーション状態と表示状態は合致する。
            if (spinnerLayer.getSuperlayer() != this) {
                addSublayer(spinnerLayer);
            }

            Transaction.begin().setEnabled(true);
            spinnerLayer.asLayer();
            Transaction.commit();
        }
    }

    /**
     * Hiding only makes the image transparent. Showing also stops and removes the spinner, which
     * setPage adds again.
     */
    @Override
    public void setHidden(boolean flg) {
        imageLayer.setOpacity(flg ? 0.0f : 1.0f);
        if (flg == false) {
            spinnerLayer.removeAllAnimations();
            spinnerLayer.removeFromSuperlayer();
        }
    }

    /**
     * Reverses mapPoint: it scales by bounds over clipRect first, then converts from the layer to
     * root coordinates.
     */
    public PointF mapPointInverse(PointF p) {
        Rect2 boundsRect = getBounds();
        if (boundsRect.getSize().getWidth() > 0.0f && boundsRect.getSize().getHeight() > 0.0f) {
            p.x = p.x * (boundsRect.getSize().getWidth() / clipRect.width());
            p.y = p.y * (boundsRect.getSize().getHeight() / clipRect.height());
        }
        Vector2 v = this.convertPointFromLayer(new Vector2(p.x, p.y), getRootLayer());
        p.x = v.getX();
        p.y = v.getY();
        return p;
    }

    public SpreadEntry asLayer() {
        return page;
    }

    /**
     * Cancels any running render first, then renders the current page into a pooled bitmap of
     * clipRect's size truncated to int. With a page present, renderer must already be set.
     */
    public void detach() {
        addInitialAlphaAnimation();
        if (page != null) {
            DebugLog.log("renderPage:" + page.getPageIndex());
            int width = (int) clipRect.width();
            int height = (int) clipRect.height();
            Bitmap bitmap = BitmapPool.getInstance().obtain(width, height);
            renderTask = renderer.renderToBitmap(bitmap, clipRect, page.getPageIndex(), new RenderCallback(this));
        }
    }


    /**
     * Stops the current render and returns its bitmap to the pool when cancel succeeds. It also
     * removes any pending progressRunnable so it cannot run for a stale page.
     */
    public void addInitialAlphaAnimation() {
        // render中の場合はrendererを停止する
        if (renderTask != null) {
            DebugLog.log("RenderPage is canceled.");
            if (renderTask.cancel()) {
                Bitmap bitmap = ((RenderResult) renderTask.getResult()).bitmap;
                BitmapPool.getInstance().release(bitmap);
            }
            renderTask = null;
        }
        ViewerUtils.getMainHandler().removeCallbacks(progressRunnable);

    }

    /**
     * The layer leaves its superlayer, its work is cancelled, its bitmap is released and all
     * references are cleared before it is offered to POOL. This way a layer is fully reset before
     * obtain can hand it out again.
     */
    public void recycle() {
        if (page != null) {
            DebugLog.log("PageLayer:recycle:" + page.getPageIndex());
        }

        Transaction.begin().setEnabled(false);
        this.removeFromSuperlayer();
        Transaction.commit();

        if (renderTask != null) {
            if (renderTask.cancel()) {
                Bitmap bitmap = ((RenderResult) renderTask.getResult()).bitmap;
                BitmapPool.getInstance().release(bitmap);
            }
            renderTask = null;
        }
        ViewerUtils.getMainHandler().removeCallbacks(progressRunnable);

        Bitmap oldBitmap = imageLayer.asLayer();
        imageLayer.setBitmap(null);
        if (oldBitmap != null) {
            BitmapPool.getInstance().release(oldBitmap);
        }

        Transaction.begin().setEnabled(false);
        setTransform(MatrixBase.IDENTITY);
        Transaction.commit();

        imageLayer.setListener((jp.co.sydatra.ebook.core.renderer.b.PageLayer) null);
        page = null;
        renderer = null;
        synchronized (POOL) {
            POOL.offer(this);
        }
    }

    /**
     * Field initializers run before the constructor body, so this is set before any method runs.
     * Using one instance lets removeCallbacks cancel exactly what postDelayed scheduled.
     */
    private Runnable progressRunnable = new ProgressRunnable(this);

}
