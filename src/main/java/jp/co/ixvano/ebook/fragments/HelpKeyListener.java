package jp.co.ixvano.ebook.fragments;

import android.view.KeyEvent;
import android.view.View;

/**
 * Back key on the help WebView: HelpFragment.helpKeycodeBack decides whether it is consumed.
 */
class HelpKeyListener implements View.OnKeyListener {
	final HelpFragment fragment;

	HelpKeyListener(HelpFragment f) {
		fragment = f;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			return fragment.helpKeycodeBack();
		}
		return false;
	}
}
