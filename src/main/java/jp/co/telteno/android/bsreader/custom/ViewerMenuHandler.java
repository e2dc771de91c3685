/*
 * Installs the main viewer menu fragment into R.id.viewer_menu. On first show it builds the
 * fragment from page data and content name, with intent extras plus the writing direction as
 * arguments. Later shows reuse the tagged fragment, and the activity is set as its listener every
 * time.
 */
package jp.co.telteno.android.bsreader.custom;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import jp.co.telteno.android.bsreader.mode3.common.PageManager;
import jp.co.telteno.android.bsreader.mode3.data.Const;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.viewer.ViewerMenuFragment;

/** Viewer メインメニューを表示する */
class ViewerMenuHandler extends MenuStateHandler {
	
	final BSActivity menuActivity;
	
	ViewerMenuHandler(BSActivity activity) {
		super(activity);
		menuActivity = activity;
	}

	@Override
	void show(FragmentTransaction transaction, Bundle savedInstanceState, boolean firstShow) {
		ViewerMenuFragment viewerMenuFragment = (ViewerMenuFragment) menuActivity.mFragmentManager.findFragmentByTag("frag_viewer_menu");
		if (firstShow) {
			int[] menuPage = menuActivity.getPageData();
			if (menuPage == null) {
				// Missing page data falls back to 0 and 0 for both constructor values.
				menuPage = new int[]{0, 0};
			}
			viewerMenuFragment = new ViewerMenuFragment(menuPage[0], menuPage[1], menuActivity.mContentName);
			if (PageManager.getInstance().getBoundDirection() == Const.BoundDirection.LEFT) {
				// A left bound direction forces mWritingDirection to 1; other directions keep the
				// current value.
				menuActivity.mWritingDirection = 1;
			}
			Bundle args = menuActivity.getIntent().getExtras();
			args.putInt(ExtraKeys.DIRECTION, menuActivity.mWritingDirection);
			viewerMenuFragment.setArguments(args);
		}
		viewerMenuFragment.setOnActionBarClickListener(menuActivity);
		transaction.replace(R.id.viewer_menu, viewerMenuFragment, "frag_viewer_menu");
	}
}
