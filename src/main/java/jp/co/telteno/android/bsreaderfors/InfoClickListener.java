/*
 * Cancel-button listener for the GetSystemInfo dialog: it finishes the activity, so no identifiers
 * are sent.
 */
package jp.co.telteno.android.bsreaderfors;

import android.content.DialogInterface;

class InfoClickListener implements DialogInterface.OnClickListener {
    
	final GetSystemInfo infoActivity;
	
	InfoClickListener(GetSystemInfo infoActivity) {
		this.infoActivity = infoActivity;
	}
		
	@Override
	public void onClick(DialogInterface dialog, int which) {
    	infoActivity.finish();
    }
}
