/*
 * Opens the tapped bookmark. The list position indexes the activity's bookmark data, the hosting
 * activity moves the reader there, and then the menu fragment closes.
 */
package jp.co.ixvano.ebook.viewer;

import android.view.View;
import android.widget.AdapterView;

import jp.co.ixvano.ebook.Bookmark2;

class BookmarkItemClickListener implements AdapterView.OnItemClickListener {
    final ViewerMenuBookmarkFragment fragment;

    BookmarkItemClickListener(ViewerMenuBookmarkFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The adapter's rows must be in the same order as getBookmarkData, so that a position maps
        // straight to a bookmark.
        Bookmark2 marking = (Bookmark2) this.fragment.mActivity.getBookmarkData().get(position);
        ((ViewerMenuDefaultFragment.MenuCallback) this.fragment.getActivity()).moveToBookmark(marking);
        this.fragment.finishFromChild();
    }
}
