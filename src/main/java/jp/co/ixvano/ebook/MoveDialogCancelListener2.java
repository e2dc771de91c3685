/*
 * When the move dialog is cancelled, passes the viewer activity's own current state back to
 * changeState so that state is applied again.
 */
package jp.co.ixvano.ebook;

import android.content.DialogInterface;

class MoveDialogCancelListener2 implements DialogInterface.OnCancelListener {
 final ViewerMenuMoveAction owner;

 MoveDialogCancelListener2(ViewerMenuMoveAction owner) {
  super();
  this.owner = owner;
 }

 @Override
 public void onCancel(DialogInterface dialog) {
  this.owner.viewerActivity.changeState(this.owner.viewerActivity.state);
 }
}
