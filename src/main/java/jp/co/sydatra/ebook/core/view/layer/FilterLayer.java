package jp.co.sydatra.ebook.core.view.layer;

import jp.co.sydatra.ebook.core.animation.layer.extended.ExtendedLayerController;

/**
 * Layer centred on the surface that carries the page colour filter type (0 none, 1 sepia, 2 and 3
 * dark). The pages themselves are filtered by the renderer.
 */
public class FilterLayer extends ExtendedLayerController {

    private int filter = 0;

    public void setFilter(int filter) {
        this.filter = filter;
    }

    public int getFilter() {
        return filter;
    }
}
