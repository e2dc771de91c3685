/*
 * Toggles a group row's checkbox in the download-all list and reports it to the fragment as row
 * position 0.
 */
package jp.co.ixvano.ebook.fragments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import jp.co.ixvano.ebook.R;

class DownloadAllGroupClickListener implements android.widget.ExpandableListView.OnGroupClickListener {
    final DownloadAllListFragment fragment;

    DownloadAllGroupClickListener(DownloadAllListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        CheckBox checkBox = (CheckBox) v.findViewById(R.id.download_all_list_item_check);
        // Unlike the child listener, this takes the new state from the checkbox view itself.
        final boolean isChecked = !checkBox.isChecked();
        checkBox.setChecked(isChecked);
        fragment.handleItemClick(groupPosition, 0, isChecked);
        // Returning true consumes the click, so tapping a group never expands or collapses it;
        // ExpandCollapseClickListener does that.
        return true;
    }
}
