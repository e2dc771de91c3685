package jp.co.telteno.android.bsreaderfors;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.fragments.HelpFragment;

class HelpState extends BaseMenuSwitch {
	
	final BSReader reader;
	
	HelpState(BSReader reader) {
		super(reader);
		this.reader = reader;
	}
	
	@Override
	void showMenu(FragmentTransaction trans, Bundle extras, boolean isNew) {
		HelpFragment frag = (HelpFragment) reader.mFragmentManager.findFragmentByTag("help_fragment");
		// Reuse depends on the tag lookup, not on isNew: a fragment is created only when none is
		// registered. A Bundle is created if needed so the content format can always be passed.
		if (frag == null) {
			frag = new HelpFragment();
			if(extras == null){
				extras = new Bundle();
			}
			extras.putInt(ExtraKeys.CONTENT_FORMAT, reader.mFormat);
			frag.setArguments(extras);
		}
		applySlideAnimation(trans);
		if(EbookApplication.isLargeScreen()) {
			trans.replace(R.id.viewer_menu, frag, "help_fragment");
		} else {
			trans.replace(R.id.viewer_help, frag, "help_fragment");
		}
	}
}
