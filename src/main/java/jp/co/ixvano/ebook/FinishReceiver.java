/*
 * Closes the launcher when its broadcast arrives. It first unregisters the launcher's
 * finishReceiver from the local broadcast manager, so no further broadcasts are delivered to it,
 * then finishes the activity.
 */
package jp.co.ixvano.ebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

class FinishReceiver extends BroadcastReceiver {
    
    final EbookLauncher launcher;
    
    FinishReceiver(final EbookLauncher launcher) {
        this.launcher = launcher;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(launcher.getApplicationContext()).unregisterReceiver(launcher.finishReceiver);
        launcher.finish();
    }
}
