package jp.co.ixvano.ebook.fragments;

import android.support.v4.app.FragmentManager;

import jp.co.ixvano.ebook.EbookLauncher;

/**
 * The help page's close call, run on the UI thread: leaves the help screen as the back key does in
 * the launcher, elsewhere through its back stack entry, or removes it where it was shown without one.
 */
class HelpCloseRunnable implements Runnable {
	final HelpFragment.HelpPageCallback callback;

	HelpCloseRunnable(HelpFragment.HelpPageCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		HelpFragment fragment = callback.helpFragment;
		FragmentManager fm = fragment.getFragmentManager();
		if (fm == null || !fragment.isAdded()) {
			return;
		}
		if (fragment.getActivity() instanceof EbookLauncher) {
			// as the back key: the launcher shows the screen it returns to
			((EbookLauncher) fragment.getActivity()).handleBackPressed(true);
		} else if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStack();
		} else {
			fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
		}
	}
}
