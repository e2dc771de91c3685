/*
 * Shows the viewer menu overlay with the page position read from the main viewer fragment, and
 * attaches the activity as its action-bar listener.
 */
package jp.co.ixvano.ebook;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import jp.co.ixvano.ebook.viewer.HyBookMainFragment;
import jp.co.ixvano.ebook.viewer.ViewerMenuFragment;

class ViewerMenuAction extends ViewerMenuAction2 {

    final ViewerActivity activity;

    ViewerMenuAction(ViewerActivity start) {
        super(start);
        activity = start;
    }

    @Override
    void showMenuFragment(FragmentTransaction transaction, Bundle arguments, boolean addToBackStack) {
        int currentPage = 0;
        int totalPage = 0;
        HyBookMainFragment main = (HyBookMainFragment) activity.mFragmentManager.findFragmentByTag("frag_viewer_main");
        if (main != null) {
            totalPage = main.getTotalPage();
            currentPage = main.getCurrentPage();
        }
        // Without a main fragment, or when it reports no pages, the menu is not shown and the
        // transaction is left unchanged.
        if (totalPage > 0) {
            ViewerMenuFragment menu = (ViewerMenuFragment) activity.mFragmentManager.findFragmentByTag("frag_viewer_menu");
            if (addToBackStack) {
                menu = new ViewerMenuFragment(currentPage, totalPage, activity.mContentName);
                // Arguments come from the launching intent's extras plus the writing direction, so
                // the Bundle passed in is ignored.
                arguments = activity.getIntent().getExtras();
                arguments.putInt(ExtraKeys.DIRECTION, activity.writingDirection);
                menu.setArguments(arguments);
            }
            // The listener is set on a reused fragment too, so it points at the current activity
            // either way.
            menu.setOnActionBarClickListener(activity);
            transaction.replace(R.id.viewer_menu, menu, "frag_viewer_menu");
        }
    }

}
