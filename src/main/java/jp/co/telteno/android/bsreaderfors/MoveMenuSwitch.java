/*
 * Shows the move menu in one of two forms, chosen by screen size. On large screens it opens a
 * ViewerMenuMoveFragment tagged move_dialog, hosted by the viewer menu's child fragment manager or
 * else the reader's own manager. Its title and cancel listeners both return the reader to
 * mEbookBSKomaState. On other screens it slides a ViewerMenuMoveTabFragment into
 * viewer_menu_content through the caller's transaction, which is not committed here.
 */
package jp.co.telteno.android.bsreaderfors;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.viewer.ViewerMenuFragment;
import jp.co.ixvano.ebook.viewer.ViewerMenuMoveFragment;
import jp.co.ixvano.ebook.viewer.ViewerMenuMoveTabFragment;

class MoveMenuSwitch extends BaseMenuSwitch {
    final BSReader reader7;

    MoveMenuSwitch(BSReader bSReader) {
        super(bSReader);
        this.reader7 = bSReader;
    }

    @Override
    void showMenu(FragmentTransaction transaction, Bundle bundle, boolean z) {
        FragmentManager childFragmentManager = null;
        if (EbookApplication.isLargeScreen()) {
            // The move menu is shown as a dialog inside the viewer menu when it exists
            ViewerMenuFragment viewerMenuFragment = (ViewerMenuFragment) this.reader7.mFragmentManager.findFragmentByTag("frag_viewer_menu");
            if (viewerMenuFragment != null) {
                childFragmentManager = viewerMenuFragment.getChildFragmentManager();
            } else if (this.reader7.mFragmentManager != null) {
                childFragmentManager = this.reader7.mFragmentManager;
            }
            if (childFragmentManager != null) {
                ViewerMenuMoveFragment viewerMenuMoveFragment = new ViewerMenuMoveFragment();
                viewerMenuMoveFragment.setOnActionBarClickListener(new MoveTitleListener(this));
                viewerMenuMoveFragment.setOnCancelListener(new MoveCancelListener(this));
                viewerMenuMoveFragment.show(childFragmentManager, "move_dialog");
                // The dialog is shown through its own show call, so the passed transaction is left
                // unchanged on large screens.
                return;
            }
            // With no fragment manager found, nothing is shown.
            return;
        }
        ViewerMenuMoveTabFragment viewerMenuMoveTabFragment = (ViewerMenuMoveTabFragment) this.reader7.mFragmentManager.findFragmentByTag("frag_viewer_move");
        // When z is true a new tab fragment is built; otherwise the one already tagged
        // frag_viewer_move is reused. The bundle is not passed on in either case.
        ViewerMenuMoveTabFragment viewerMenuMoveTabFragment2 = z ? new ViewerMenuMoveTabFragment() : viewerMenuMoveTabFragment;
        // The animation must be set before replace so that it applies to this operation.
        super.applySlideAnimation(transaction);
        transaction.replace(R.id.viewer_menu_content, viewerMenuMoveTabFragment2, "frag_viewer_move");
    }
}
