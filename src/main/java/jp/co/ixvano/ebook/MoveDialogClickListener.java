/*
 * Listens to the move dialog's action bar. Item clicks are ignored, while a title tap re-applies
 * the viewer activity's current state and dismisses the dialog this listener was built with.
 */
package jp.co.ixvano.ebook;

import jp.co.ixvano.ebook.viewer.ViewerMenuMoveFragment;
import jp.co.ixvano.ebook.widget.ActionBarListener;

class MoveDialogClickListener implements ActionBarListener {
 final ViewerMenuMoveAction owner;
 final ViewerMenuMoveFragment dialog;

 MoveDialogClickListener(ViewerMenuMoveAction owner, ViewerMenuMoveFragment dialog) {
  super();
  this.owner = owner;
  this.dialog = dialog;
 }

 @Override
 public void onActionBarClick(int position) {
 }

 @Override
 public void onTitleClick() {
  this.owner.viewerActivity.changeState(this.owner.viewerActivity.state);
  this.dialog.dismiss();
 }
}
