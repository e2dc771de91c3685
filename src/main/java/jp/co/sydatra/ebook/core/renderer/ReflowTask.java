/*
 * Counts pages in the background by repeatedly asking the reflower for the page that follows the
 * last known one, starting from the last entry already in pages. Each engine call runs while
 * holding renderer.renderLock, so it never overlaps other code that takes that lock. Each new page
 * is published and, in the progress callback, wrapped as a PageEntry and appended to the shared
 * pages list, so the list grows as counting goes on. The loop ends with true when the reflower
 * reports no next page, and onPostExecute then resets the selected index and notifies the
 * listener. Cancellation ends it with false and no notification.
 */
package jp.co.sydatra.ebook.core.renderer;

import android.util.Pair;

import java.util.List;

import jp.co.sydatra.dotbookengine.engine.DotBookEnginePage;
import jp.co.sydatra.dotbookengine.engine.DotBookEnginePageEntity;
import jp.co.sydatra.dotbookengine.engine.DotBookEngineReflow;
import jp.co.sydatra.dotbookengine.engine.DotBookEngineReflower;
import jp.co.sydatra.ebook.core.util.BackgroundTask;

/**
 * ページ数カウントのReflow処理を行うクラス
 */
class ReflowTask extends BackgroundTask<Void, DotBookEnginePage, Boolean> {
    final DotBookRenderer renderer;
    private DotBookEngineReflower reflower;
    private DotBookEngineReflow reflow;
    private List pages;

    public ReflowTask(DotBookRenderer renderer, DotBookEngineReflower reflower,
                      DotBookEngineReflow reflow, List pages) {
        super();
        this.renderer = renderer;
        this.reflower = reflower;
        this.reflow = reflow;
        this.pages = pages;
    }

    public Boolean doReflow(Void... params) {
        DotBookEnginePage page = null;
        // With an empty list the reflower is given null as the previous page.
        if (pages.size() > 0) {
            page = ((DotBookRenderer.PageEntry) pages.get(pages.size() - 1))
                    .getPage();
        }
        // Cancellation is only checked between engine calls, so one running call always finishes.
        while (!isCancelled()) {
            Pair<DotBookEnginePageEntity, DotBookEnginePage> pair;
            renderer.renderLock.lock();
            try {
                pair = reflower.next(reflow, page, false, true);
            } finally {
                // Unlocking in finally releases the lock even if the engine throws, so other users
                // of renderLock are not blocked.
                renderer.renderLock.unlock();
            }
            // A null second element is the end signal; pair itself is used without a null check.
            if (pair.second == null) return true;
            publishProgress(pair.second);
            // Each result becomes the previous page for the next call.
            page = pair.second;
        }

        return false;
    }

    protected void onReflowDone(Boolean result) {
        // A cancelled run or a missing listener leaves the selected index untouched.
        if (result && renderer.progressListener != null) {
            renderer.bookInfo.setSelectedIndex(0);
            renderer.progressListener
                    .onAsyncReflowFinished(0);
        }
    }

    @Override
    public Boolean doInBackground(Void... params) {
        return doReflow(params);
    }

    @Override
    protected void onProgressUpdate(DotBookEnginePage... values) {
        addPages(values);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onReflowDone(result);
    }

    protected void addPages(DotBookEnginePage... pages) {
        for (DotBookEnginePage page : pages) {
            // Appending keeps page order, so the last element is always the page the next doReflow
            // resumes from.
            this.pages.add(new DotBookRenderer.PageEntry(page));
        }
    }

}
