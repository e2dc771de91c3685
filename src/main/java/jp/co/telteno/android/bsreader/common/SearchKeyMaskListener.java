/*
 * Returns true for the search key so the dialog consumes it; every other key returns false and
 * gets default handling.
 */
package jp.co.telteno.android.bsreader.common;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyMaskListener implements DialogInterface.OnKeyListener {

    final BSDialog dialog;

    SearchKeyMaskListener(BSDialog bsDialog) {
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
