/*
 * Gesture callback for panning. While no touch is active, each position change applies the
 * container's drag offset and notifies the host. When the motion settles, the container reports
 * its current pages.
 */
package jp.co.sydatra.ebook.core.view.container;

import jp.co.sydatra.ebook.core.view.gesture.KineticScroller.GestureCallback;

/* package */class SwipeListener implements GestureCallback {

    final BaseContainer container;


    /* package */SwipeListener(BaseContainer container) {
        this.container = container;
    }


    // -------------------------------------------------------------------
    // override
    // -------------------------------------------------------------------
    @Override
    public void onPositionChanged() {
        if (!container.touchState.isActive()) {
            container.applyDragOffset();
            container.callbacks.onLoaded();
        }
    }

    @Override
    public void onSettled() {
        container.notifyScrollChanged();
    }

}
