/*
 * Load phases kept by LoadStateHolder; waiters also stop on CANCELED.
 */
package jp.co.sydatra.ebook.core.view.container;

enum LoadState {
    UNLOADED, PREPARED, FINISHED, CANCELED
}
