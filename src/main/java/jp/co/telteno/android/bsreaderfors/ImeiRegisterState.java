/*
 * Menu state that shows ImeiReplaceFragment with its own title hidden. It is placed in viewer_menu
 * on large screens and in viewer_help otherwise. Unlike the other states shown here, no slide
 * animation is applied.
 */
package jp.co.telteno.android.bsreaderfors;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.fragments.ImeiReplaceFragment;

class ImeiRegisterState extends BaseMenuSwitch {
	
	final BSReader reader;
	
	ImeiRegisterState(BSReader reader) {
		super(reader);
		this.reader = reader;
	}
	
	@Override
	void showMenu(FragmentTransaction trans, Bundle extras, boolean isNew) {
		FragmentManager fragmentManager = reader.getSupportFragmentManager();
		// Without a fragment manager, nothing is added to the transaction.
		if(fragmentManager != null) {
			ImeiReplaceFragment frag = (ImeiReplaceFragment) fragmentManager.findFragmentByTag("imei_register_fragment");
			if(frag == null) {
				frag = new ImeiReplaceFragment();
				if(extras == null){
					extras = new Bundle();
				}
				// When the caller passes a Bundle, the ShowTitle flag is written into that same
				// Bundle.
				extras.putBoolean("ShowTitle", false);
				frag.setArguments(extras);
			}
			if(EbookApplication.isLargeScreen()) {
				trans.replace(R.id.viewer_menu, frag, "imei_register_fragment");
			} else {
				trans.replace(R.id.viewer_help, frag, "imei_register_fragment");
			}
		}
	}
}
