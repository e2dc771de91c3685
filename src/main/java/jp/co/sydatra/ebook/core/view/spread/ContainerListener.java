/*
 * Bridges page-flip events to a container's callbacks: a flip start calls onLoaded and a flip end
 * calls onResume on whatever getCallbacks returns, while steps and cancels do nothing. The layout
 * and container are fixed at construction.
 */
package jp.co.sydatra.ebook.core.view.spread;

import jp.co.sydatra.ebook.core.view.container.ViewContainer;
import jp.co.sydatra.ebook.core.view.layer.PageRenderer.FlipCallback;

class ContainerListener implements FlipCallback {

    final SpreadLayout pageContainer;
    final ViewContainer containerView;

    ContainerListener(SpreadLayout pageContainer, ViewContainer containerView) {
        this.pageContainer = pageContainer;
        this.containerView = containerView;
    }

    @Override
    public void onFlipStart() {
        containerView.getCallbacks().onLoaded();
    }

    @Override
    public void onFlipStep() {}

    @Override
    public void onFlipEnd() {
        containerView.getCallbacks().onResume();
    }

    @Override
    public void onFlipCancel() {}

}
