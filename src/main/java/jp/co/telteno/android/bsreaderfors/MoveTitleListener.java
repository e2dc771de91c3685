/*
 * Closes the large-screen move dialog when its title is tapped. It looks for the move_dialog
 * fragment in the same manager MoveMenuSwitch shows it in: the viewer menu's child manager, or
 * else the reader's own. It then returns the reader to mEbookBSKomaState and dismisses the dialog.
 * Other action bar clicks are ignored.
 */
package jp.co.telteno.android.bsreaderfors;

import android.support.v4.app.FragmentManager;

import jp.co.ixvano.ebook.viewer.ViewerMenuFragment;
import jp.co.ixvano.ebook.viewer.ViewerMenuMoveFragment;
import jp.co.ixvano.ebook.widget.ActionBarListener;

class MoveTitleListener implements ActionBarListener {
    final MoveMenuSwitch owner;

    MoveTitleListener(MoveMenuSwitch moveMenuSwitch) {
        this.owner = moveMenuSwitch;
    }

    @Override
    public void onTitleClick() {
        ViewerMenuMoveFragment viewerMenuMoveFragment;
        FragmentManager childFragmentManager = null;
        ViewerMenuFragment viewerMenuFragment = (ViewerMenuFragment) this.owner.reader7.mFragmentManager.findFragmentByTag("frag_viewer_menu");
        if (viewerMenuFragment != null) {
            childFragmentManager = viewerMenuFragment.getChildFragmentManager();
        } else if (this.owner.reader7.mFragmentManager != null) {
            childFragmentManager = this.owner.reader7.mFragmentManager;
        }
        // If no dialog is found, the reader state is left unchanged.
        if (childFragmentManager != null && (viewerMenuMoveFragment = (ViewerMenuMoveFragment) childFragmentManager.findFragmentByTag("move_dialog")) != null) {
            this.owner.reader7.changeState(this.owner.reader7.mEbookBSKomaState);
            viewerMenuMoveFragment.dismiss();
        }
    }

    @Override
    public void onActionBarClick(int i) {
    }
}
