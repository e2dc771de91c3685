package jp.co.sydatra.ebook.core.view.container;

/**
 * Hands a ready notice from the loader to the container, which runs the listener unless it was
 * removed meanwhile.
 */
class ReadyListenerRemover implements ReadyListener {

    final BaseContainer container;
    final ReadyListener listener;

    ReadyListenerRemover(BaseContainer container, ReadyListener listener) {
        this.container = container;
        this.listener = listener;
    }

    @Override
    public void onComplete() {
        container.onReady(listener);
    }
}
