/*
 * Runs queued download tasks one at a time from the service's downloadQueue. The before and after
 * hooks set and clear service.currentTask around each run.
 */
package jp.co.ixvano.ebook;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import jp.co.ixvano.ebook.api.DownloadTask;

class DownloadExecutor extends ThreadPoolExecutor {

    final DownloadService service;
    
    public DownloadExecutor(final DownloadService service) {
        super(1, 1, 0, TimeUnit.MILLISECONDS, service.downloadQueue);
        this.service = service;
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        // Each runnable taken from the queue must be a DownloadTask, or this cast throws.
        service.currentTask = (DownloadTask)r;
    }
    
    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        service.currentTask = null;
    }
}
