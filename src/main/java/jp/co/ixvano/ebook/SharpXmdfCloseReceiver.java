/*
 * When its broadcast arrives, the viewer activity is finished, after the activity's closeReceiver
 * is unregistered from the local broadcast manager, which is obtained through the application
 * context.
 */
package jp.co.ixvano.ebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 受信時にレシーバーの登録を解除し、画面を閉じる
 * 
 * 
 */
class SharpXmdfCloseReceiver extends BroadcastReceiver {
	final SharpXmdfActivity activity;

	SharpXmdfCloseReceiver(SharpXmdfActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity.getApplicationContext());
		manager.unregisterReceiver(activity.closeReceiver);
		activity.finish();
	}
}
