/*
 * Shows the help fragment. It is created once, with the activity's content format added to its
 * arguments, and reused after that. It goes in the menu area on large screens and in the help area
 * otherwise.
 */
package jp.co.ixvano.ebook;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import jp.co.ixvano.ebook.fragments.HelpFragment;

/**
 * ヘルプ画面の場合の処理
 * 
 * 
 */
class HelpFragmentReplacer extends BaseFragmentAction {
	final SharpXmdfActivity activity;

	HelpFragmentReplacer(SharpXmdfActivity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	void showFragment(FragmentTransaction transaction, Bundle args, boolean isFirstChange) {
		HelpFragment frag = (HelpFragment) activity.mFragmentManager
				.findFragmentByTag("help_fragment");
		if (frag == null) {
			frag = new HelpFragment();
			// A null args gets a new bundle so the format can always be added.
			if (args == null) {
				args = new Bundle();
			}

			args.putInt(ExtraKeys.CONTENT_FORMAT, activity.mFormat);

			frag.setArguments(args);
		}
		super.applySlideAnimation(transaction);
		if(EbookApplication.isLargeScreen()) {
			transaction.replace(R.id.viewer_menu, frag, "help_fragment");
		}
		else {
			transaction.replace(R.id.viewer_help, frag, "help_fragment");
		}
	}
}
