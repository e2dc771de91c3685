/*
 * Cancel listener that ends the whole process with System.exit(0) when its dialog is cancelled.
 */
package jp.co.telteno.android.bsreaderfors;

import android.content.DialogInterface;

class ExitCancelListener implements DialogInterface.OnCancelListener {
	
	final BSReader reader;
	
	ExitCancelListener(BSReader reader) {
		this.reader = reader;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
    	System.exit( 0 );
    }
}
