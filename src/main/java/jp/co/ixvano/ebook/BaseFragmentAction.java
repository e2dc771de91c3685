/*
 * Base for actions that put a fragment into a transaction for a SharpXmdfActivity; subclasses
 * implement showFragment and may call applySlideAnimation first.
 */
package jp.co.ixvano.ebook;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

abstract class BaseFragmentAction
{
    final SharpXmdfActivity activity;

    BaseFragmentAction(SharpXmdfActivity start) {
        activity = start;
    }

    /**
     * Sets the enter, exit, pop-enter and pop-exit animations, so call it before replace for the
     * change to animate.
     */
    final void applySlideAnimation(FragmentTransaction transaction) {
        transaction.setCustomAnimations(R.anim.fragment_slide_in, R.anim.fragment_slide_out, R.anim.fragment_slide_out_exit,
                R.anim.fragment_slide_in_exit);
    }

    abstract void showFragment(FragmentTransaction transaction, Bundle arguments, boolean addToBackStack);
}
