/*
 * Reacts to the device low-storage broadcast by opening the low-storage alert screen; any other
 * action is ignored.
 */
package jp.co.ixvano.ebook.util;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.ixvano.ebook.DeviceStorageLowAlertActivity;
import jp.co.ixvano.ebook.log.Logger;

public class StorageCheckReceiver extends BroadcastReceiver {
	
	private final String tag = StorageCheckReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// ストレージ不足以外を検知したらreturn
		if (!action.equals(Intent.ACTION_DEVICE_STORAGE_LOW)) {
			return;
		}
		DebugLog.verbose(tag, "[DEBUG5] onReceive");
		Intent i = new Intent(context, DeviceStorageLowAlertActivity.class);
		// With request code 0 and flags 0, a matching existing PendingIntent is reused. If it has
		// been cancelled, send throws and the error is only logged.
		PendingIntent alertIntent = PendingIntent.getActivity(context, 0, i, 0);
		try {
			alertIntent.send();
		} catch (PendingIntent.CanceledException e) {
			Logger.logException(e);
		}
	}
}
