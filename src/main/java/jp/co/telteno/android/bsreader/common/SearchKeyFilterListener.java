/*
 * The search key is consumed by returning true; every other key returns false so the dialog
 * handles it as usual.
 */
package jp.co.telteno.android.bsreader.common;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 
 * 検索キーイベント無視リスナ
 * 
 */
class SearchKeyFilterListener implements DialogInterface.OnKeyListener {

    final BSDialog dialog;

    SearchKeyFilterListener(BSDialog bsDialog) {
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
