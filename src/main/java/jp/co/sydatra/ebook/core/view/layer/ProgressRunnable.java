package jp.co.sydatra.ebook.core.view.layer;

/**
 * Asks again for a page that was not ready, some time after its placeholder was shown.
 */
class ProgressRunnable implements Runnable {

    final PageLayer layer;

    ProgressRunnable(PageLayer layer) {
        this.layer = layer;
    }

    @Override
    public void run() {
        layer.detach();
    }
}
