/*
 * Puts the app-info fragment into the viewer menu content area under the tag "appinfo_fragment",
 * using the base class's slide animation.
 */
package jp.co.ixvano.ebook;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import jp.co.ixvano.ebook.fragments.AppInfoFragment;

/**
 * アプリ情報ページ表示
 * 
 * 
 */
class AppInfoFragmentReplacer extends BaseFragmentAction {
	final SharpXmdfActivity activity;

	AppInfoFragmentReplacer(SharpXmdfActivity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	void showFragment(FragmentTransaction transaction, Bundle args, boolean isFirstChange) {
		AppInfoFragment frag = (AppInfoFragment) activity.mFragmentManager
				.findFragmentByTag("appinfo_fragment");
		// Only a first change creates a fragment and passes args to it; later changes reuse the
		// instance found by tag and ignore the args passed then.
		if (isFirstChange) {
			frag = new AppInfoFragment();
			frag.setArguments(args);
		}

		super.applySlideAnimation(transaction);

		transaction.replace(R.id.viewer_menu_content, frag, "appinfo_fragment");
	}
}
