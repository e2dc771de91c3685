/*
 * Shows the settings page in the viewer menu area with the shared slide animation.
 */
package jp.co.telteno.android.bsreaderfors;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.fragments.SettingFragment;

class SettingMenuSwitch extends BaseMenuSwitch {
    final BSReader reader8;

    SettingMenuSwitch(BSReader bSReader) {
        super(bSReader);
        this.reader8 = bSReader;
    }

    @Override
    void showMenu(FragmentTransaction transaction, Bundle bundle, boolean z) {
        // The current setting is reset to -1 on every show, even when an existing fragment is
        // reused.
        this.reader8.mCurrentSetting = -1;
        SettingFragment settingFragment = (SettingFragment) this.reader8.mFragmentManager.findFragmentByTag("frag_viewer_setting");
        // Only a new fragment receives the bundle as its arguments; a reused one keeps the
        // arguments it already had.
        if (z) {
            settingFragment = new SettingFragment();
            settingFragment.setArguments(bundle);
        }
        super.applySlideAnimation(transaction);
        transaction.replace(R.id.viewer_menu_content, settingFragment, "frag_viewer_setting");
    }
}
