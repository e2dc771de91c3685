/*
 * Puts the app information fragment into the viewer menu area under the tag "appinfo_fragment". On
 * a cold start it makes a new fragment with the given arguments; otherwise it reuses the fragment
 * already registered under that tag.
 */
package jp.co.telteno.android.bsreader.custom;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.fragments.AppInfoFragment;

class AppInfoSection extends MenuStateHandler {

	final BSActivity activity;

	AppInfoSection(BSActivity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	void show(FragmentTransaction trn, Bundle args, boolean coldstart) {

		AppInfoFragment appinfo = (AppInfoFragment) activity.mFragmentManager.findFragmentByTag("appinfo_fragment");
		if (coldstart) {
			appinfo = new AppInfoFragment();
			appinfo.setArguments(args);
		}
		trn.replace(R.id.viewer_menu_content, appinfo, "appinfo_fragment");
	}
}
