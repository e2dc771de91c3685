/*
 * On receiving the CLEAR_NOTIFICATION action, cancels every notification this app is showing
 * through NotificationManager.cancelAll; any other action does nothing.
 */
package jp.co.ixvano.ebook;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ClearNotification extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		//action比較
		if("jp.co.ixvano.ebook.CLEAR_NOTIFICATION".equals(action)){
			NotificationManager  manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.cancelAll();
		}
	}
		
}
