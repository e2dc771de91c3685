/*
 * Posted after a renderer refresh. It calls onRendererRefreshed on the renderView's listener, if
 * that listener is set.
 */
package jp.co.sydatra.ebook.core.view;

class RendererRefreshNotifier implements Runnable {
    final RendererCloseRunnable task;

    RendererRefreshNotifier(final RendererCloseRunnable task) {
        this.task = task;
    }
    
    @Override
    public void run() {
        if (this.task.renderView.listener != null) {
            this.task.renderView.listener.onRendererRefreshed();
        }
    }
}
