/*
 * Places the app-info fragment in the viewer menu content area, using the slide transition from
 * ViewerMenuAction2.
 */
package jp.co.ixvano.ebook;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import jp.co.ixvano.ebook.fragments.AppInfoFragment;

class AppInfoMenuAction extends ViewerMenuAction2 {

    final ViewerActivity activity;

    AppInfoMenuAction(ViewerActivity start) {
        super(start);
        activity = start;
    }

    @Override
    void showMenuFragment(FragmentTransaction transaction, Bundle arguments, boolean addToBackStack) {
        AppInfoFragment appInfo = (AppInfoFragment) activity.mFragmentManager.findFragmentByTag("appinfo_fragment");
        // When addToBackStack is true, a new fragment with the given arguments replaces any found
        // by tag; otherwise the tagged instance is reused as it is.
        if (addToBackStack) {
            appInfo = new AppInfoFragment();
            appInfo.setArguments(arguments);
        }
        applySlideTransition(transaction);
        transaction.replace(R.id.viewer_menu_content, appInfo, "appinfo_fragment");
    }

}
