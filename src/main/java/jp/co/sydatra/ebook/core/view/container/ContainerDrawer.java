/*
 * Keeps image-layer bitmap filtering in step with the container's motion on each content draw:
 * filtering is on only while the container is not animating, not dragging and not being touched.
 * Nothing is painted here.
 */
package jp.co.sydatra.ebook.core.view.container;

import android.graphics.Canvas;

import jp.co.sydatra.animation.FrameClock;
import jp.co.sydatra.ebook.core.view.layer.ImageLayer;
import jp.co.sydatra.ebook.core.view.layer.ScrollLayer;

/* package */class ContainerDrawer extends ScrollLayer {

    final BaseContainer container;


    /* package */ContainerDrawer(BaseContainer container) {
        super();
        this.container = container;
    }


    // -------------------------------------------------------------------
    // override
    // -------------------------------------------------------------------
    @Override
    public void drawContent(FrameClock frameClock, Canvas context) {
        if (container.pageContainer != null) {
            boolean filterBitmap = !container.isAnimating() && !container.isDragging() && !container.touchState.isActive();
            // The static ImageLayer switch is called only when the computed value differs from the
            // cached container.filterBitmap, so steady frames skip it.
            if (container.filterBitmap != filterBitmap) {
                ImageLayer.setFilterBitmap(filterBitmap);
            }
            container.filterBitmap = filterBitmap;
        }
    }

}
