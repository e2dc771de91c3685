/*
 * Answers queries from the download service's shared state. requestDownload reports whether the
 * service already holds a task for the title and content. isRunning checks, under the task list's
 * lock, for a current task or any waiting tasks.
 */
package jp.co.ixvano.ebook;

class DownloadServiceCallback extends DownloadServiceStub {

    final DownloadService service;
    
    DownloadServiceCallback(final DownloadService service) {
        this.service = service;
    }
    
    @Override
    public boolean requestDownload(final long titleId, final String contentId) {
        return service.hasTask(titleId, contentId);
    }
    
    /**
     * 実行中タスクの有無を返す.
     * 
     * @return 実行中タスクがあれば true
     */
    @Override
    public boolean isRunning() {
        synchronized (service.tasks) {
            return service.currentTask != null || (service.tasks != null && service.tasks.size() > 0);
        }
    }
}
