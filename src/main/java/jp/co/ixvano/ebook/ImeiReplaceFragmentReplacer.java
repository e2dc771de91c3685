/*
 * Shows the IMEI registration fragment in the menu area on large screens and in the help area
 * otherwise. The fragment is looked up by tag in the support fragment manager and created only
 * when absent, with "ShowTitle" set to false. No slide animation is applied here.
 */
package jp.co.ixvano.ebook;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import jp.co.ixvano.ebook.fragments.ImeiReplaceFragment;

/**
 * IMEI登録フラグメント表示
 * 
 * 
 */
class ImeiReplaceFragmentReplacer extends BaseFragmentAction {
	final SharpXmdfActivity activity;

	ImeiReplaceFragmentReplacer(SharpXmdfActivity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	void showFragment(FragmentTransaction transaction, Bundle args, boolean isFirstChange) {
		FragmentManager frangmentManager = activity.getSupportFragmentManager();
		// With no fragment manager, nothing is added to the transaction.
		if (frangmentManager != null) {
			ImeiReplaceFragment frag = (ImeiReplaceFragment) frangmentManager
					.findFragmentByTag("imei_register_fragment");

			if (frag == null) {
				frag = new ImeiReplaceFragment();
				if (args == null) {
					args = new Bundle();
				}
				args.putBoolean("ShowTitle", false);
				frag.setArguments(args);
			}
			if(EbookApplication.isLargeScreen()) {
				transaction.replace(R.id.viewer_menu, frag, "imei_register_fragment");
			}
			else {
				transaction.replace(R.id.viewer_help, frag, "imei_register_fragment");
			}
		}
	}
}
