/*
 * Handles action-bar events for the viewer. Taps on action-bar items do nothing, and a title tap
 * closes the move dialog if it is open. The dialog is looked for in the viewer menu fragment's
 * child manager when that menu exists, and in the activity's own manager otherwise.
 */
package jp.co.ixvano.ebook;

import android.support.v4.app.FragmentManager;

import jp.co.ixvano.ebook.viewer.ViewerMenuFragment;
import jp.co.ixvano.ebook.viewer.ViewerMenuMoveFragment;
import jp.co.ixvano.ebook.widget.ActionBarListener;

/**
 * タイトルバークリック時の処理
 * 
 * 
 */
class TitleBarClickHandler implements ActionBarListener {
	final SharpXmdfActivity activity;

	TitleBarClickHandler(SharpXmdfActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onActionBarClick(int position) {
	}

	@Override
	public void onTitleClick() {
		FragmentManager viewerMenuFragMgr = null;
		ViewerMenuFragment viewerMenuFrag = (ViewerMenuFragment) activity.mFragmentManager
				.findFragmentByTag("frag_viewer_menu");
		if (viewerMenuFrag != null) {
			viewerMenuFragMgr = viewerMenuFrag.getChildFragmentManager();
		} else {
			viewerMenuFragMgr = activity.mFragmentManager;
		}

		// 移動画面を開いている場合は、閉じる
		if (viewerMenuFragMgr != null) {
			ViewerMenuMoveFragment frag = (ViewerMenuMoveFragment) viewerMenuFragMgr
					.findFragmentByTag("move_dialog");
			if (frag != null) {
				// The viewer state is shown again before the move dialog is dismissed, so the
				// screen returns to that state.
				activity.showViewerState(activity.viewerState);
				frag.dismiss();
			}
		}
	}
}
