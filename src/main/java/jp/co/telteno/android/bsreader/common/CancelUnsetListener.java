/*
 * When the dialog is cancelled, the static selection index in BSDialog is set back to -1.
 */
package jp.co.telteno.android.bsreader.common;

import android.content.DialogInterface;

class CancelUnsetListener implements DialogInterface.OnCancelListener {

    final BSDialog dialog;

    CancelUnsetListener(BSDialog bsDialog) {
        dialog = bsDialog;
    }

    public void onCancel(DialogInterface dlginf) {
        BSDialog.m_nSelectedIndex = -1;
    }

}
