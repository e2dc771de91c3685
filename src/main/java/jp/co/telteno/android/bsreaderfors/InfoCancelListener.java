/*
 * Cancel listener for the GetSystemInfo dialog: cancelling finishes that activity without sending
 * anything.
 */
package jp.co.telteno.android.bsreaderfors;

import android.content.DialogInterface;

class InfoCancelListener implements DialogInterface.OnCancelListener {
    
	final GetSystemInfo infoActivity;
	
	InfoCancelListener(GetSystemInfo infoActivity) {
		this.infoActivity = infoActivity;
	}
		
	@Override
	public void onCancel(DialogInterface dialog) {
    	infoActivity.finish();
    }
}
