/*
 * Base for objects that place one viewer menu page into a caller-supplied FragmentTransaction for
 * a BSReader. Subclasses implement showMenu, and applySlideAnimation sets the shared slide
 * transition before their replace.
 */
package jp.co.telteno.android.bsreaderfors;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import jp.co.ixvano.ebook.R;

abstract class BaseMenuSwitch {
    final BSReader reader;

    BaseMenuSwitch(BSReader bSReader) {
        this.reader = bSReader;
    }

    final void applySlideAnimation(FragmentTransaction transaction) {
        transaction.setCustomAnimations(R.anim.fragment_slide_in, R.anim.fragment_slide_out, R.anim.fragment_slide_out_exit, R.anim.fragment_slide_in_exit);
    }

    abstract void showMenu(FragmentTransaction transaction, Bundle bundle, boolean z);
}
