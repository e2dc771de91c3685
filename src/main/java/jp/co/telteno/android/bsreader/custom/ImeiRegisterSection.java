/*
 * Shows an ImeiReplaceFragment, tagged "imei_register_fragment", in the viewer menu area on large
 * screens and in the help area otherwise. It looks the fragment up in the activity's support
 * fragment manager and does nothing if that manager is null. A new fragment gets the caller's
 * arguments, or a fresh Bundle, with "ShowTitle" set to false.
 */
package jp.co.telteno.android.bsreader.custom;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.fragments.ImeiReplaceFragment;

class ImeiRegisterSection extends MenuStateHandler {

	final BSActivity activity;

	ImeiRegisterSection(BSActivity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	void show(FragmentTransaction trn, Bundle args, boolean coldstart) {

		final FragmentManager support = activity.getSupportFragmentManager();
		if (support == null) {
			return;
		}

		ImeiReplaceFragment help = (ImeiReplaceFragment) support.findFragmentByTag("imei_register_fragment");
		if (help == null) {
			help = new ImeiReplaceFragment();
			args = (args == null) ? new Bundle() : args;
			args.putBoolean("ShowTitle", false);
			help.setArguments(args);
		}

		int viewresId = R.id.viewer_menu;
		if (!EbookApplication.isLargeScreen()) {
			viewresId = R.id.viewer_help;
		}
		trn.replace(viewresId, help, "imei_register_fragment");
	}
}
