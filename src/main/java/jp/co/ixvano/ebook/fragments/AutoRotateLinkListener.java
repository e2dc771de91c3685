package jp.co.ixvano.ebook.fragments;

import android.app.Activity;
import android.view.View;

import jp.co.ixvano.ebook.EbookUtil;

/**
 * The "supported devices" link of the auto-rotate setting: opens the device list page.
 */
class AutoRotateLinkListener implements View.OnClickListener {
	final SettingAutoRotate fragment;

	AutoRotateLinkListener(SettingAutoRotate f) {
		fragment = f;
	}

	@Override
	public void onClick(View v) {
		Activity activity = fragment.getActivity();
		if (activity != null) {
			EbookUtil.openBrowser(activity, EbookUtil.getDeviceListUri(activity));
		}
	}
}
