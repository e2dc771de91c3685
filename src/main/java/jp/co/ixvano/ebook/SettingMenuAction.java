/*
 * Shows the settings fragment in the menu content area with the slide animation, reusing the
 * tagged instance unless a new one is requested or none exists.
 */
package jp.co.ixvano.ebook;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import jp.co.ixvano.ebook.fragments.SettingFragment;

class SettingMenuAction extends BaseFragmentAction
{
    final SharpXmdfActivity owner;

    SettingMenuAction(SharpXmdfActivity start) {
        super(start);
        owner = start;
    }

    @Override
    void showFragment(FragmentTransaction transaction, Bundle arguments, boolean addToBackStack) {
        // Resets the activity's current setting to -1 each time the settings screen is shown,
        // before the fragment lookup.
        owner.mCurrentSetting = -1;
        SettingFragment settingFragment = (SettingFragment) owner.mFragmentManager.findFragmentByTag("frag_viewer_setting");
        // The passed arguments reach only a newly built fragment; a reused fragment keeps its own.
        if (addToBackStack || settingFragment == null) {
            settingFragment = new SettingFragment();
            settingFragment.setArguments(arguments);
        }
        applySlideAnimation(transaction);
        transaction.replace(R.id.viewer_menu_content, settingFragment, "frag_viewer_setting");
    }
}
