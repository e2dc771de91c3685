package jp.co.sydatra.ebook.core.view;

import jp.co.sydatra.ebook.core.renderer.Renderer.HitArea;
import jp.co.sydatra.ebook.core.renderer.Renderer.RendererException;

/**
 * Receives the renderer's results on the main thread.
 */
public interface RenderListener {

    /**
     * Layout finished; pageIndex is the page to show.
     */
    void onPrepared(int pageIndex, boolean reflow);

    /**
     * Background layout reached startPageIndex.
     */
    void onAsyncReflowFinished(int startPageIndex);

    /**
     * Search result; a negative index means not found.
     */
    void onSearchResultFound(long characterIndex);

    void onRendererError(RendererException e);

    /**
     * Text selection hit; isRemove is true while the selection is still being dragged.
     */
    void onTextSelected(HitArea area, boolean isRemove);

    /**
     * The search highlight was cleared.
     */
    void onRendererRefreshed();

    /**
     * The text selection was cleared.
     */
    void onRendererRecycled();
}
