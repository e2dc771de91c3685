/*
 * Places the main viewer fragment in the frag_viewer_main container under the same tag. On a cold
 * start it creates a new BsHybridMainFragment; otherwise it reuses the fragment already registered
 * with that tag.
 */
package jp.co.telteno.android.bsreader.custom;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.viewer.BsHybridMainFragment;

class ViewerMainSection extends MenuStateHandler {

	final BSActivity activity;

	ViewerMainSection(BSActivity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	void show(FragmentTransaction trn, Bundle args, boolean coldstart) {

		Fragment fragment = activity.mFragmentManager.findFragmentByTag("frag_viewer_main");
		if (coldstart) {
			fragment = new BsHybridMainFragment();
		}
		trn.replace(R.id.frag_viewer_main, fragment, "frag_viewer_main");
	}
}
