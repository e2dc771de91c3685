/*
 * When the move dialog is cancelled, redraws the viewer in its saved viewerState, reaching the
 * activity through the owning move action.
 */
package jp.co.ixvano.ebook;

import android.content.DialogInterface;

class MoveDialogCancelListener implements DialogInterface.OnCancelListener {
    final ViewerMoveMenuAction owner;

    MoveDialogCancelListener(ViewerMoveMenuAction viewerMoveMenuAction) {
        owner = viewerMoveMenuAction;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        owner.owner.showViewerState(owner.owner.viewerState);
    }
    
}
