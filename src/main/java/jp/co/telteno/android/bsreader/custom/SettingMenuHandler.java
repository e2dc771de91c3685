/*
 * Places the settings fragment into the menu content area, reusing the one tagged
 * frag_viewer_setting unless firstShow calls for a new one.
 */
package jp.co.telteno.android.bsreader.custom;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.fragments.SettingFragment;

/** 設定メニューを表示する */
class SettingMenuHandler extends MenuStateHandler {
	
	final BSActivity settingActivity;

	SettingMenuHandler(BSActivity activity) {
		super(activity);
		settingActivity = activity;
	}
	
	@Override
	void show(FragmentTransaction transaction, Bundle savedInstanceState, boolean firstShow) {
		// mCurrentSetting is reset to -1 on every show, before the fragment is chosen.
		settingActivity.mCurrentSetting = -1;
		SettingFragment settingFragment = (SettingFragment) settingActivity.mFragmentManager.findFragmentByTag("frag_viewer_setting");
		if (firstShow) {
			settingFragment = new SettingFragment();
			// The saved state bundle becomes the new fragment's arguments.
			settingFragment.setArguments(savedInstanceState);
		}
		transaction.replace(R.id.viewer_menu_content, settingFragment, "frag_viewer_setting");
	}
}
