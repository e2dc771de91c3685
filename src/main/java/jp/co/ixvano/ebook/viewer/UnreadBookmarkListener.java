/*
 * Moves the reader to the unread bookmark through the hosting activity's menu callback, then
 * closes the bookmark menu.
 */
package jp.co.ixvano.ebook.viewer;

import android.view.View;

class UnreadBookmarkListener implements View.OnClickListener {
    final ViewerMenuBookmarkFragment fragment;

    UnreadBookmarkListener(ViewerMenuBookmarkFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ((ViewerMenuDefaultFragment.MenuCallback) this.fragment.getActivity()).moveToUnreadBookmark();
        this.fragment.finishFromChild();
    }
}
