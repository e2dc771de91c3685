/*
 * Returns true only for the search key, so that key is consumed and every other key keeps default
 * dialog handling.
 */
package jp.co.telteno.android.bsreader.common;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyEatListener implements DialogInterface.OnKeyListener {

    final BSDialog dialog;

    SearchKeyEatListener(BSDialog bsDialog) {
        dialog = bsDialog;
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_SEARCH;
    }
}
