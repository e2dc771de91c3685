/*
 * Shows the move menu in one of two forms. On large screens it opens a ViewerMenuMoveFragment
 * dialog whose title tap or cancel re-applies the viewer activity's current state. The dialog goes
 * under the menu fragment's child manager when that fragment exists, otherwise under the
 * activity's. On other screens it replaces the menu content area with the move tab fragment, using
 * the bookmark pop exit animation.
 */
package jp.co.ixvano.ebook;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import jp.co.ixvano.ebook.viewer.ViewerMenuFragment;
import jp.co.ixvano.ebook.viewer.ViewerMenuMoveFragment;
import jp.co.ixvano.ebook.viewer.ViewerMenuMoveTabFragment;

class ViewerMenuMoveAction extends ViewerMenuAction2 {
 final ViewerActivity viewerActivity;

 ViewerMenuMoveAction(ViewerActivity activity) {
  super(activity);
  this.viewerActivity = activity;
 }

 @Override
 void showMenuFragment(FragmentTransaction transaction, Bundle arguments, boolean createNew) {
  if(EbookApplication.isLargeScreen()) {
   FragmentManager fragmentManager;
   ViewerMenuFragment menuFragment = ((ViewerMenuFragment)this.viewerActivity.mFragmentManager.findFragmentByTag("frag_viewer_menu"));
   // The dialog belongs to the menu fragment when it is shown
   if(menuFragment != null) {
    fragmentManager = menuFragment.getChildFragmentManager();
   }
   else {
    fragmentManager = this.viewerActivity.mFragmentManager;
   }

   // The dialog is shown only when a fragment manager was found; it is registered under the tag
   // "move_dialog".
   if(fragmentManager != null) {
    ViewerMenuMoveFragment moveDialog = new ViewerMenuMoveFragment();
    moveDialog.setOnActionBarClickListener(new MoveDialogClickListener(this, moveDialog));
    moveDialog.setOnCancelListener(new MoveDialogCancelListener2(this));
    moveDialog.show(fragmentManager, "move_dialog");
   }
  }
  else {
   ViewerMenuMoveTabFragment moveTab = ((ViewerMenuMoveTabFragment)this.viewerActivity.mFragmentManager.findFragmentByTag("frag_viewer_move"));
   // Without createNew, the fragment found by its tag is put back into the content area.
   if(createNew) {
    moveTab = new ViewerMenuMoveTabFragment();
   }

   // The bookmark variant differs from the default only in the pop exit animation.
   super.applySlideTransition(transaction, true);
   transaction.replace(R.id.viewer_menu_content, moveTab, "frag_viewer_move");
  }
 }
}
