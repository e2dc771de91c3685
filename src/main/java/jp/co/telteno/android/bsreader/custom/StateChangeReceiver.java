package jp.co.telteno.android.bsreader.custom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by BSActivity.initViewer. CHANGE_STATE_ACTION comes from the move and bookmark
 * screens after a page jump: the viewer's page slider follows the new page. Screen off puts the
 * drawing thread to sleep.
 */
class StateChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			BSView.setSleep();
			return;
		}
		final BSActivity activity = BSView.getBSActivity();
		if (activity != null && BSActivity.CHANGE_STATE_ACTION != null
				&& BSActivity.CHANGE_STATE_ACTION.equals(intent.getAction())) {
			activity.updatePageSlider();
		}
	}
}
