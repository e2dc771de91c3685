/*
 * Toggles a group row's check box in the delete list and reports the new state to the fragment
 * with child index 0.
 */
package jp.co.ixvano.ebook.fragments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import jp.co.ixvano.ebook.R;

class GroupClickListener implements ExpandableListView.OnGroupClickListener {
	final DeleteListFragment fragment;
	
	GroupClickListener(DeleteListFragment f) {
		fragment = f;
	}
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, 
			final long id) {
		// チェック状況を反転
		CheckBox checkBox = (CheckBox)v.findViewById(R.id.delete_list_item_check);
		// The state is read from the row's own check box, unlike ChildClickListener, which asks
		// the adapter.
		boolean isChecked = !checkBox.isChecked();
		checkBox.setChecked(isChecked);
		
		// グループのチェック状態変更イベント
		fragment.handleItemClick(groupPosition, 0, isChecked);
		// Returning true consumes the click, so tapping the group row does not expand or collapse
		// it; GroupToggleClickListener does that instead.
		return true;
	}
}
