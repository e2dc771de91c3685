package jp.co.sydatra.ebook.core.util;

import android.os.AsyncTask;

/**
 * An AsyncTask that runs on the shared thread pool; start executes it and returns the task.
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @SafeVarargs
    public final BackgroundTask<Params, Progress, Result> start(Params... params) {
        executeOnExecutor(THREAD_POOL_EXECUTOR, params);
        return this;
    }
}
