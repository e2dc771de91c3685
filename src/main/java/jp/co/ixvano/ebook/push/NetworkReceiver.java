/*
 * Handles network broadcasts by posting a SyncTask to the UI thread; the registering context must
 * be an Activity or the cast throws.
 */
package jp.co.ixvano.ebook.push;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class NetworkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ((Activity) context).runOnUiThread(new SyncTask(this, context));
    }
}
