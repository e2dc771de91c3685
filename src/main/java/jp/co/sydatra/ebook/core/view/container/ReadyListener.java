/*
 * One-method callback that containers hold through the add, remove and set ready-listener methods
 * of ViewContainer.
 */
package jp.co.sydatra.ebook.core.view.container;

public interface ReadyListener {
    void onComplete();
}
