/*
 * When its broadcast arrives, the previewer activity is finished, after the activity's
 * appFinishReceiver is unregistered from the local broadcast manager so it does not stay
 * registered past the activity.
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
class PreviewerCloseReceiver extends BroadcastReceiver {
	final PreviewerActivity activity;

	PreviewerCloseReceiver(PreviewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity.getApplicationContext());
		manager.unregisterReceiver(activity.appFinishReceiver);
		activity.finish();
	}
}
