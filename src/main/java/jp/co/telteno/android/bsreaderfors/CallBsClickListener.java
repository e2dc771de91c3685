/*
 * Finishes the CallBs activity when any button of a dialog using this listener is clicked.
 */
package jp.co.telteno.android.bsreaderfors;

import android.content.DialogInterface;

class CallBsClickListener implements DialogInterface.OnClickListener {
    final CallBs activity;

    CallBsClickListener(CallBs callBs) {
        this.activity = callBs;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.activity.finish();
    }
}
