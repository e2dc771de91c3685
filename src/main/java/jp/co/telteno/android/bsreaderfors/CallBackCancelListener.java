/*
 * Cancel listener for a CallBs dialog: cancelling the dialog calls callBackIntent, which starts
 * BSReader again.
 */
package jp.co.telteno.android.bsreaderfors;

import android.content.DialogInterface;

class CallBackCancelListener implements DialogInterface.OnCancelListener {
	
	final CallBs activity;
	
	CallBackCancelListener(CallBs activity) {
		this.activity = activity;
	}
	
	@Override
    public void onCancel(DialogInterface dialog) {
    	activity.callBackIntent();
    }
    
}
