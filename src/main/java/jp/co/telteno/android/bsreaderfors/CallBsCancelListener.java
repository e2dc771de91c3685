/*
 * Finishes the CallBs activity when a dialog using this listener is cancelled.
 */
package jp.co.telteno.android.bsreaderfors;

import android.content.DialogInterface;

class CallBsCancelListener implements DialogInterface.OnCancelListener {
    final CallBs activity;

    CallBsCancelListener(CallBs callBs) {
        this.activity = callBs;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.activity.finish();
    }
}
