/*
 * Toggles the check state of one child row in the download-all list and reports the change to the
 * fragment.
 */
package jp.co.ixvano.ebook.fragments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import jp.co.ixvano.ebook.R;

class DownloadAllChildClickListener implements android.widget.ExpandableListView.OnChildClickListener {
    final DownloadAllListFragment fragment;

    DownloadAllChildClickListener(DownloadAllListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
            int childPosition, long id) {
        // The new state is the inverse of the adapter's stored state, not of the checkbox view.
        final boolean isChecked = !fragment.mAdapter.isChildChecked(groupPosition,
                childPosition);
        CheckBox checkBox = (CheckBox) v
                .findViewById(R.id.download_all_list_item_check_child);
        checkBox.setChecked(isChecked);
        // Child positions are passed shifted by one because row 0 stands for the group itself;
        // e.g. child 2 is reported as 3.
        fragment.handleItemClick(groupPosition, childPosition + 1, isChecked);
        return true;
    }
}
