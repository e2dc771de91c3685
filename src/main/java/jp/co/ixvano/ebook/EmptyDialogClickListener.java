/*
 * Dialog click listener whose onClick ignores both the dialog and the button index.
 */
package jp.co.ixvano.ebook;

import android.content.DialogInterface;

final class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    EmptyDialogClickListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
