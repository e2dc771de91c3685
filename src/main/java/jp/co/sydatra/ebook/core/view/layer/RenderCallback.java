/*
 * Holds the PageLayer that asked for a render and passes each result, task and state unchanged, to
 * that layer's onRenderResult, bridging the renderer's callback interface.
 */
package jp.co.sydatra.ebook.core.view.layer;

import jp.co.sydatra.ebook.core.view.AsyncPageRenderer;
import jp.co.sydatra.ebook.core.view.AsyncPageRenderer.RenderTask;

/**
 * Hands a finished page render back to its PageLayer.
 */
class RenderCallback implements AsyncPageRenderer.RenderCallback {

    final PageLayer layer;

    RenderCallback(PageLayer layer) {
        this.layer = layer;
    }

    @Override
    public void onRenderResult(RenderTask task, RenderState state) {
        layer.onRenderResult(task, state);
    }
}
