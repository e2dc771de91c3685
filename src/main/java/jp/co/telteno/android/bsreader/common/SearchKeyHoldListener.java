/*
 * Dialog key listener that consumes the search key by returning true and returns false for every
 * other key.
 */
package jp.co.telteno.android.bsreader.common;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyHoldListener implements DialogInterface.OnKeyListener {

    final BSDialog dialog;

    SearchKeyHoldListener(BSDialog bsDialog) {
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
