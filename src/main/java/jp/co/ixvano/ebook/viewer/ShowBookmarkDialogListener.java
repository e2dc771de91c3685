/*
 * Opens the bookmark settings dialog from the bookmark menu and hosts it in the menu fragment's
 * child fragment manager under the tag bookmark_dialog.
 */
package jp.co.ixvano.ebook.viewer;

import android.support.v4.app.FragmentManager;
import android.view.View;

import jp.co.ixvano.ebook.fragments.SettingBookmarkDialog;

class ShowBookmarkDialogListener implements View.OnClickListener {
    final ViewerMenuBookmarkFragment fragment;

    ShowBookmarkDialogListener(ViewerMenuBookmarkFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        FragmentManager fm = this.fragment.getChildFragmentManager();
        // A null fragment manager opens no dialog.
        if (fm != null) {
            new SettingBookmarkDialog().show(fm, "bookmark_dialog");
        }
    }
}
