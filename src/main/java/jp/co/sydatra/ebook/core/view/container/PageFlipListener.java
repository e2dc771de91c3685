/*
 * Reacts to a page renderer's flip animation for its container. Start notifies the host, cancel
 * re-reports the current pages, and end moves the flipped renderer back into the scroll layer
 * after the other page views are cleared.
 */
package jp.co.sydatra.ebook.core.view.container;

import jp.co.sydatra.ebook.core.animation.Transaction;
import jp.co.sydatra.ebook.core.view.layer.PageRenderer;

/* package */class PageFlipListener implements PageRenderer.FlipCallback {

    final PageFlipContainer container;
    final PageRenderer page;


    /* package */PageFlipListener(PageFlipContainer container, PageRenderer page) {
        this.container = container;
        this.page = page;
    }


    // -------------------------------------------------------------------
    // override
    // -------------------------------------------------------------------
    @Override
    public void onFlipStart() {
        container.callbacks.onLoaded();
    }

    @Override
    public void onFlipEnd() {
        // Animation is disabled for this transaction, so the re-parenting and the alpha reset take
        // effect at once. Removing the page before clearPageViews and adding it back afterwards
        // leaves it in pages exactly once.
        Transaction.begin().setEnabled(false);
        container.pages.remove(page);
        container.clearPageViews();
        page.setAlpha(1f);
        container.scrollLayer.addSublayer(page);
        container.pages.add(page);
        Transaction.commit();
    }

    @Override
    public void onFlipStep() {
    }

    @Override
    public void onFlipCancel() {
        container.notifyScrollChanged();
    }

}
