/*
 * Shows the viewer menu with the current page and total page count taken from the main viewer
 * fragment. The menu is not shown when the page count is unknown. On the first change, a new menu
 * fragment is built from the launching intent's extras plus the writing direction; on later
 * changes, the one found by tag is reused.
 */
package jp.co.ixvano.ebook;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import jp.co.ixvano.ebook.viewer.SharpXmdfMainFragment;
import jp.co.ixvano.ebook.viewer.ViewerMenuFragment;

/**
 * ビューワーメニュー画面の処理
 * 
 * 
 */
class ViewerMenuFragmentReplacer extends BaseFragmentAction {
	final SharpXmdfActivity activity;

	ViewerMenuFragmentReplacer(SharpXmdfActivity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	void showFragment(FragmentTransaction transaction, Bundle args, boolean isFirstChange) {
		int totalPage = 0;
		int currentPage = 0;
		SharpXmdfMainFragment mainFragment = (SharpXmdfMainFragment) activity.mFragmentManager
				.findFragmentByTag("frag_viewer_main");
		if (mainFragment != null) {
			//種別が10以外の場合は、総ページ数に1を加える
			if (activity.mBookType.longValue() == 10L) {
				totalPage = mainFragment.getTotalPage();
				currentPage = mainFragment.getCurrentPage();
			} else {
				totalPage = mainFragment.getTotalPage() + 1;
				currentPage = mainFragment.getCurrentPage();
			}
		}

		// ページ数が分からない時は開かない
		if (totalPage > 0) {
			ViewerMenuFragment menuFragment = (ViewerMenuFragment) activity.mFragmentManager
					.findFragmentByTag("frag_viewer_menu");

			if (isFirstChange) {
				menuFragment = new ViewerMenuFragment(currentPage, totalPage, activity.mContentName);
				args = activity.getIntent().getExtras();
				args.putInt(ExtraKeys.EXTRA_KEY_DIRECTION, activity.mWritingDirection);
				menuFragment.setArguments(args);
			}
			// クリックリスナを設定
			menuFragment.setOnActionBarClickListener(activity);

			transaction.replace(R.id.viewer_menu, menuFragment, "frag_viewer_menu");
		}
	}
}
