/*
 * Button listener for a CallBs dialog: any button, whatever its index, calls callBackIntent to
 * start BSReader.
 */
package jp.co.telteno.android.bsreaderfors;

import android.content.DialogInterface;

class CallBackClickListener implements DialogInterface.OnClickListener {
	
	final CallBs activity;
	
	CallBackClickListener(CallBs activity) {
		this.activity = activity;
	}
	
	@Override
    public void onClick(DialogInterface dialog, int which) {
    	activity.callBackIntent();
    }
    
}
