package jp.co.sydatra.ebook.core.view.container;

import jp.co.sydatra.animation.a.Vector3;
import jp.co.sydatra.ebook.core.view.layer.PageRenderer;

/**
 * Keeps a page renderer's place in the draw order: its depth is its index in the container's page
 * list, so layers sorted by depth draw in list order.
 */
final class PageIndexHelper {

    private PageIndexHelper() {
    }

    static void setIndex(PageRenderer pv, int index) {
        Vector3 p = pv.getPosition();
        pv.setPosition(new Vector3(p.getX(), p.getY(), index));
    }
}
