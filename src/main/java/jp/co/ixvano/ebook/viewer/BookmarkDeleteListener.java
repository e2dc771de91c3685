/*
 * Handles the delete button on a bookmark row by asking the user to confirm through the bookmark
 * menu fragment's dialog.
 */
package jp.co.ixvano.ebook.viewer;

import android.view.View;

import java.util.ArrayList;

import jp.co.ixvano.ebook.Bookmark2;
import jp.co.ixvano.ebook.R;

class BookmarkDeleteListener implements View.OnClickListener {
    final ViewerMenuBookmarkFragment fragment;

    BookmarkDeleteListener(ViewerMenuBookmarkFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The button's tag must hold the row index as an Integer. A missing tag, or a tag of
        // another type, throws here.
        int index = ((Integer) v.getTag()).intValue();
        ArrayList<Bookmark2> bookmarks = this.fragment.mActivity.getBookmarkData();
        // An index outside the current bookmark list opens no dialog. A valid index is passed
        // along with the dialog request.
        if (index >= 0 && index < bookmarks.size()) {
            this.fragment.popupDialog(R.string.dialog_bookmark_delete, R.string.dialog_bookmark_delete_content, 0, R.string.cancel, R.string.delete, 116, index);
        }
    }
}
