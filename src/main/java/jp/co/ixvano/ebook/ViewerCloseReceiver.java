/*
 * On any broadcast it receives, unregisters the activity's receiver field from the local broadcast
 * manager and finishes the viewer activity.
 */
package jp.co.ixvano.ebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

class ViewerCloseReceiver extends BroadcastReceiver {
    final ViewerActivity owner;

    ViewerCloseReceiver(ViewerActivity viewerActivity) {
        this.owner = viewerActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Unregistering before finish means later broadcasts no longer reach this activity.
        LocalBroadcastManager.getInstance(owner.getApplicationContext()).unregisterReceiver(owner.receiver);
        owner.finish();
    }
}
