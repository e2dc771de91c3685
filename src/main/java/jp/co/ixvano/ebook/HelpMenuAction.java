/*
 * Shows the help fragment in the viewer, reusing the instance found by tag or creating a new one
 * that carries the activity's content format.
 */
package jp.co.ixvano.ebook;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import jp.co.ixvano.ebook.fragments.HelpFragment;

class HelpMenuAction extends ViewerMenuAction2 {

    final ViewerActivity activity;

    HelpMenuAction(ViewerActivity start) {
        super(start);
        activity = start;
    }

    @Override
    void showMenuFragment(FragmentTransaction transaction, Bundle arguments, boolean addToBackStack) {
        HelpFragment help = (HelpFragment) activity.mFragmentManager.findFragmentByTag("help_fragment");
        // Only a new fragment gets arguments; a missing Bundle is created so the format can be
        // added, and a Bundle passed in is changed in place.
        if (help == null) {
            help = new HelpFragment();
            if (arguments == null) {
                arguments = new Bundle();
            }
            arguments.putInt(ExtraKeys.CONTENT_FORMAT, activity.mFormat);
            help.setArguments(arguments);
        }
        super.applySlideTransition(transaction);
        // Large screens put help in the viewer menu container and other screens in the separate
        // help container, under the same tag in both.
        if(EbookApplication.isLargeScreen()){
            transaction.replace(R.id.viewer_menu, help, "help_fragment");
        }
        else {
            transaction.replace(R.id.viewer_help, help, "help_fragment");
        }
    }

}
