package jp.co.ixvano.ebook.fragments;

import android.app.Activity;
import android.view.View;

import jp.co.ixvano.ebook.EbookUtil;

/**
 * The help link of the device replacement screen: opens the store's device list page in the
 * browser.
 */
class HelpClickListener implements View.OnClickListener {
	final ImeiReplaceFragment fragment;
	final Activity activity;

	HelpClickListener(ImeiReplaceFragment fragment, Activity activity) {
		this.fragment = fragment;
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		EbookUtil.openBrowser(activity, EbookUtil.getDeviceListUri(activity));
	}
}
