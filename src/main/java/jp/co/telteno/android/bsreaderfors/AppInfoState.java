/*
 * Shows the app-info fragment in the viewer menu area as one of the reader's menu states, with a
 * slide animation and a fixed tag that later calls use to find it again.
 */
package jp.co.telteno.android.bsreaderfors;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.fragments.AppInfoFragment;

class AppInfoState extends BaseMenuSwitch {
	
	final BSReader reader;
	AppInfoState(BSReader reader) {
		super(reader);
		this.reader = reader;
	}
	
	@Override
	void showMenu(FragmentTransaction trans, Bundle extras, boolean isNew) {
		// When isNew is false, the fragment already registered under the tag is reused. Only a
		// newly created one receives the extras as its arguments.
		AppInfoFragment frag = (AppInfoFragment) reader.mFragmentManager.findFragmentByTag("appinfo_fragment");
		if (isNew) {
			frag = new AppInfoFragment();
			frag.setArguments(extras);
		}
		applySlideAnimation(trans);
		trans.replace(R.id.viewer_menu_content, frag, "appinfo_fragment");
	}
}
