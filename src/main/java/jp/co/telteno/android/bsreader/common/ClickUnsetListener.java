/*
 * On any button click, the static selection index in BSDialog is set back to -1.
 */
package jp.co.telteno.android.bsreader.common;

import android.content.DialogInterface;

class ClickUnsetListener implements DialogInterface.OnClickListener {

    final BSDialog dialog;

    ClickUnsetListener(BSDialog bsDialog) {
        dialog = bsDialog;
    }

    public void onClick(DialogInterface dlginf, int which) {
        BSDialog.m_nSelectedIndex = -1;
    }

}
