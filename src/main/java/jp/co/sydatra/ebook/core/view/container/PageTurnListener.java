/*
 * Gesture callback for paged scrolling. While no touch is active, each scroller position change
 * snaps the container's layer to the scroller and notifies the host. When the motion settles, the
 * container's onIdle is called.
 */
package jp.co.sydatra.ebook.core.view.container;

import jp.co.sydatra.ebook.core.view.gesture.KineticScroller.GestureCallback;

/* package */class PageTurnListener implements GestureCallback {

    final BaseContainer container;


    /* package */PageTurnListener(BaseContainer container) {
        this.container = container;
    }


    // -------------------------------------------------------------------
    // override
    // -------------------------------------------------------------------
    @Override
    public void onPositionChanged() {
        if (!container.touchState.isActive()) {
            container.snapToPosition();
            container.callbacks.onLoaded();
        }
    }

    @Override
    public void onSettled() {
        container.onIdle();
    }

}
