/*
 * Runs on the UI thread after a network broadcast and calls PushSettings.sync only when the active
 * network is connected.
 */
package jp.co.ixvano.ebook.push;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class SyncTask implements Runnable {
    final NetworkReceiver receiver;
    final Context context;

    SyncTask(NetworkReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when no network is active; the resulting
            // NullPointerException lands in the catch, so no sync happens.
            if (info.isConnected()) {
                // アクティブネットワークが接続中なら同期
                PushSettings.sync();
            }
        } catch (Exception e) {
        }
    }

}
