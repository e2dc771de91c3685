/*
 * Button listener that ends the whole process with System.exit(0) for any button pressed.
 */
package jp.co.telteno.android.bsreaderfors;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {
                           
	final BSReader reader;
	
	ExitClickListener(BSReader reader) {
		this.reader = reader;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
    	System.exit( 0 );
    }
}
