/*
 * Shows the move menu in one of two forms. On large screens it opens a ViewerMenuMoveFragment
 * dialog, wired to MoveTitleClickListener and MoveCancelListener so that closing it returns the
 * activity to mEbookBSHybridState. On other screens it swaps a tab fragment into the menu content
 * area using the caller's transaction.
 */
package jp.co.telteno.android.bsreader.custom;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.viewer.ViewerMenuFragment;
import jp.co.ixvano.ebook.viewer.ViewerMenuMoveFragment;
import jp.co.ixvano.ebook.viewer.ViewerMenuMoveTabFragment;

/** 移動メニューを表示する（ダイアログまたはタブ） */
class MoveMenuHandler extends MenuStateHandler {
	
	final BSActivity moveActivity;
	
	MoveMenuHandler(BSActivity activity) {
		super(activity);
		moveActivity = activity;
	}

	@Override
	void show(FragmentTransaction transaction, Bundle savedInstanceState, boolean firstShow) {
		if (EbookApplication.isLargeScreen()) {
			ViewerMenuFragment viewerMenuFragment = (ViewerMenuFragment) moveActivity.mFragmentManager.findFragmentByTag("frag_viewer_menu");
			// The dialog goes under the viewer menu's child manager when that menu exists;
			// MoveTitleClickListener resolves the manager the same way to find it again by tag.
			FragmentManager manager = viewerMenuFragment != null ? viewerMenuFragment.getChildFragmentManager() : moveActivity.mFragmentManager;
			if (manager != null) {
				ViewerMenuMoveFragment moveDialog = new ViewerMenuMoveFragment();
				moveDialog.setOnActionBarClickListener(new MoveTitleClickListener(this));
				moveDialog.setOnCancelListener(new MoveCancelListener(this));
				moveDialog.show(manager, "move_dialog");
			}
		}
		else {
			ViewerMenuMoveTabFragment moveFragment = (ViewerMenuMoveTabFragment) moveActivity.mFragmentManager.findFragmentByTag("frag_viewer_move");
			// Without firstShow, the fragment already held under this tag is reused rather than
			// rebuilt.
			if (firstShow) {
				moveFragment = new ViewerMenuMoveTabFragment();
			}
			transaction.replace(R.id.viewer_menu_content, moveFragment, "frag_viewer_move");
		}
	}
}
