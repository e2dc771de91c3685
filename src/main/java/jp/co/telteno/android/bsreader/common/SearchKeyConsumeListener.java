/*
 * Returns true for the search key so the dialog consumes it, and false for every other key.
 */
package jp.co.telteno.android.bsreader.common;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyConsumeListener implements DialogInterface.OnKeyListener {

    final BSDialog dialog;

    SearchKeyConsumeListener(BSDialog bsDialog) {
        dialog = bsDialog;
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            result = true;
        }
        return result;
    }
}
