/*
 * Finishes the given activity when run, which lets the dialog listener post the finish to the UI
 * thread with runOnUiThread.
 */
package jp.co.ixvano.ebook.viewer;

import android.app.Activity;

class FinishActivityRunnable implements Runnable {
    final DialogClickListener listener;
    final Activity activity;

    FinishActivityRunnable(DialogClickListener listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.finish();
    }
}
