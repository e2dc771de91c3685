/*
 * Handles a title tap on the move dialog: it finds the dialog by tag through the same manager
 * choice MoveMenuHandler uses, switches the activity back to mEbookBSHybridState and dismisses the
 * dialog, while position clicks are ignored.
 */
package jp.co.telteno.android.bsreader.custom;

import android.support.v4.app.FragmentManager;

import jp.co.ixvano.ebook.viewer.ViewerMenuFragment;
import jp.co.ixvano.ebook.viewer.ViewerMenuMoveFragment;
import jp.co.ixvano.ebook.widget.ActionBarListener;

class MoveTitleClickListener implements ActionBarListener {
	
	final MoveMenuHandler owner;
	
	MoveTitleClickListener(MoveMenuHandler owner) {
		this.owner = owner;
	}
	
	@Override
	public void onTitleClick() {
		ViewerMenuFragment viewerMenuFragment = (ViewerMenuFragment) owner.moveActivity.mFragmentManager.findFragmentByTag("frag_viewer_menu");
		FragmentManager manager = viewerMenuFragment != null ? viewerMenuFragment.getChildFragmentManager() : owner.moveActivity.mFragmentManager;
		if (manager != null) {
			ViewerMenuMoveFragment moveDialog = (ViewerMenuMoveFragment) manager.findFragmentByTag("move_dialog");
			// If no dialog is found under that tag, the state is left unchanged.
			if (moveDialog != null) {
				owner.moveActivity.changeState(owner.moveActivity.mEbookBSHybridState);
				moveDialog.dismiss();
			}
		}
	}

	@Override
	public void onActionBarClick(int position) {
	}
}
