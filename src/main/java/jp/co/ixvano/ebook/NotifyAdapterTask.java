/*
 * Tells the given adapter its data set changed so attached views refresh; a null adapter makes the
 * run do nothing.
 */
package jp.co.ixvano.ebook;

import android.widget.BaseAdapter;

class NotifyAdapterTask implements Runnable {

    final EbookLauncher launcher;
    
    final BaseAdapter adapter;
    
    NotifyAdapterTask(final EbookLauncher launcher, final BaseAdapter adapter) {
        this.launcher = launcher;
        this.adapter = adapter;
    }

    @Override
    public void run() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    
}
