/*
 * Menu state that puts the main viewer fragment into frag_viewer_main. With isNew it builds a new
 * BsMainFragment on the reader's canvas; otherwise it uses the fragment already registered under
 * that tag.
 */
package jp.co.telteno.android.bsreaderfors;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.viewer.BsMainFragment;

class ViewerMainState extends BaseMenuSwitch {
	
	final BSReader reader;
	
	ViewerMainState(BSReader reader) {
		super(reader);
		this.reader = reader;
	}
	
	@Override
	void showMenu(FragmentTransaction trans, Bundle extras, boolean isNew) {
		Fragment mainFragment = reader.mFragmentManager.findFragmentByTag("frag_viewer_main");
		trans.replace(R.id.frag_viewer_main, (isNew) ? new BsMainFragment(reader.m_canvas) : mainFragment, "frag_viewer_main");
	}
}
