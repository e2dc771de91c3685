/*
 * When the move dialog is cancelled, switches the owning switch's BSReader back to its
 * mEbookBSKomaState state.
 */
package jp.co.telteno.android.bsreaderfors;

import android.content.DialogInterface;

class MoveCancelListener implements DialogInterface.OnCancelListener {
    final MoveMenuSwitch owner;

    MoveCancelListener(MoveMenuSwitch moveMenuSwitch) {
        this.owner = moveMenuSwitch;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.owner.reader7.changeState(this.owner.reader7.mEbookBSKomaState);
    }
}
