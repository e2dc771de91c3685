package jp.co.sydatra.ebook.core.view.container;

/**
 * Pager for facing spreads fitted to the view height (layout type 5): two pages side by side,
 * turned a spread at a time the way BasicContainer turns them.
 */
public class PageStackContainer extends BasicContainer {

    public PageStackContainer(ContainerCallbacks callbacks) {
        super(callbacks);
    }
}
