/*
 * Closes the viewer activity when its local broadcast arrives, after first unregistering the
 * activity's receiver from the local broadcast manager.
 */
package jp.co.ixvano.ebook.viewer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

class CloseReceiver extends BroadcastReceiver {
    final ViewerCommonActivity activity;

    CloseReceiver(ViewerCommonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The receiver is unregistered before finish, so it cannot fire again for the finishing
        // activity.
        LocalBroadcastManager.getInstance(this.activity.getApplicationContext()).unregisterReceiver(this.activity.mReceiver);
        this.activity.finish();
    }
}
