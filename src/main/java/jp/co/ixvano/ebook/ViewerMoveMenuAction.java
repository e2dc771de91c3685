/*
 * Shows the page-move menu for a SharpXmdfActivity, either as a dialog fragment or as a tab
 * fragment slid into the menu content, depending on screen size.
 */
package jp.co.ixvano.ebook;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import jp.co.ixvano.ebook.viewer.ViewerMenuFragment;
import jp.co.ixvano.ebook.viewer.ViewerMenuMoveFragment;
import jp.co.ixvano.ebook.viewer.ViewerMenuMoveTabFragment;

class ViewerMoveMenuAction extends BaseFragmentAction
{
    final SharpXmdfActivity owner;

    ViewerMoveMenuAction(SharpXmdfActivity start) {
        super(start);
        owner = start;
    }

    @Override
    void showFragment(FragmentTransaction transaction, Bundle arguments, boolean addToBackStack) {
        // Large screens show the move menu as a dialog, others as a tab in the menu content
        if (EbookApplication.isLargeScreen()) {

            FragmentManager fragmentManager = null;
            // The dialog is hosted by the child manager of the open viewer menu when that menu
            // exists, otherwise by the activity's own manager.
            ViewerMenuFragment vmf = (ViewerMenuFragment) owner.mFragmentManager.findFragmentByTag("frag_viewer_menu");
            if (vmf != null) {
                fragmentManager = vmf.getChildFragmentManager();
            } else {
                fragmentManager = owner.mFragmentManager;
            }
            if (fragmentManager == null) {
                return;
            }
            // A new dialog is built each time and shown directly with show(), so nothing is added
            // to the passed transaction in this branch.
            ViewerMenuMoveFragment moveDialog = new ViewerMenuMoveFragment();
            moveDialog.setOnActionBarClickListener(owner.titleBarClickHandler);
            // Cancelling the dialog restores the activity's saved viewer state through
            // MoveDialogCancelListener.
            moveDialog.setOnCancelListener(new MoveDialogCancelListener(this));
            moveDialog.show(fragmentManager, "move_dialog");
        } else {
            ViewerMenuMoveTabFragment moveTab = (ViewerMenuMoveTabFragment) owner.mFragmentManager.findFragmentByTag("frag_viewer_move");
            // A new tab replaces the tagged one only when addToBackStack is set; otherwise the
            // existing tab is reused.
            if (addToBackStack) {
                moveTab = new ViewerMenuMoveTabFragment();
            }
            applySlideAnimation(transaction);
            transaction.replace(R.id.viewer_menu_content, moveTab, "frag_viewer_move");
        }
    }

}
