/*
 * Places the help fragment, tagged "help_fragment", in the viewer menu area on large screens and
 * in the separate help area otherwise. An existing fragment with that tag is reused. A new one
 * gets the caller's arguments, or a fresh Bundle, plus the activity's content format.
 */
package jp.co.telteno.android.bsreader.custom;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.fragments.HelpFragment;

class HelpSection extends MenuStateHandler {

	final BSActivity activity;

	HelpSection(BSActivity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	void show(FragmentTransaction trn, Bundle args, boolean coldstart) {

		HelpFragment help = (HelpFragment) activity.mFragmentManager.findFragmentByTag("help_fragment");
		if (help == null) {
			help = new HelpFragment();
			// A null Bundle is replaced so the format can always be added.
			args = (args == null) ? new Bundle() : args;
			args.putInt(ExtraKeys.CONTENT_FORMAT, activity.mFormat);
			help.setArguments(args);
		}

		int viewresId = R.id.viewer_menu;
		if (!EbookApplication.isLargeScreen()) {
			viewresId = R.id.viewer_help;
		}
		trn.replace(viewresId, help, "help_fragment");
	}
}
