/*
 * Shows the replacement fragment in the viewer, looked up by tag or created with its title hidden,
 * in a container chosen by screen size.
 */
package jp.co.ixvano.ebook;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import jp.co.ixvano.ebook.fragments.ImeiReplaceFragment;

class ImeiReplaceMenuAction extends ViewerMenuAction2 {

    final ViewerActivity activity;

    ImeiReplaceMenuAction(ViewerActivity start) {
        super(start);
        activity = start;
    }

    @Override
    void showMenuFragment(FragmentTransaction transaction, Bundle arguments, boolean addToBackStack) {
        // Uses the activity's support fragment manager rather than the mFragmentManager field read
        // by the other viewer actions; without a manager, nothing is added to the transaction.
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        ImeiReplaceFragment fragment = (ImeiReplaceFragment) fragmentManager.findFragmentByTag("imei_register_fragment");
        if (fragment == null) {
            fragment = new ImeiReplaceFragment();

            if (arguments == null) {
                arguments = new Bundle();
            }
            // Arguments go only to a new fragment; ShowTitle is forced to false, which changes a
            // passed Bundle in place.
            arguments.putBoolean("ShowTitle", false);
            fragment.setArguments(arguments);
        }
        // Unlike the help action, no slide transition is applied before the replace.
        if(EbookApplication.isLargeScreen()){
            transaction.replace(R.id.viewer_menu, fragment, "imei_register_fragment");
        }
        else {
            transaction.replace(R.id.viewer_help, fragment, "imei_register_fragment");
        }
    }

}
