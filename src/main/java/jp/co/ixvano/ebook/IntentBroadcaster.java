/*
 * Runnable that sends an intent through the local broadcast manager of the owning model's context,
 * so only receivers in this app get it.
 */
package jp.co.ixvano.ebook;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Intent broadcast task.
 */
class IntentBroadcaster implements Runnable {

    final EbookModel owner;
    final Intent intent;

    IntentBroadcaster(final EbookModel model, final Intent intent2) {
        this.owner = model;
        this.intent = intent2;
    }

    @Override
    public void run() {
        LocalBroadcastManager.getInstance(owner.context).sendBroadcast(intent);
    }
}
