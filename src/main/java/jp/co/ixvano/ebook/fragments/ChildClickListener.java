/*
 * Toggles the check state of a tapped child row in the delete list. It takes the current state
 * from the fragment's adapter, not from the check box, and forwards the new state to the fragment.
 */
package jp.co.ixvano.ebook.fragments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import jp.co.ixvano.ebook.R;

/**
 * コンテンツの子アイテムクリックイベント.
 * 
 */
class ChildClickListener implements ExpandableListView.OnChildClickListener {
	final DeleteListFragment fragment;
	
	ChildClickListener(DeleteListFragment f) {
		fragment = f;
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, final long id) {
		// チェック状況を反転
		boolean isChecked = !fragment.mAdapter.isChildSelected(groupPosition, childPosition);
		CheckBox checkBox = (CheckBox)v.findViewById(R.id.delete_list_item_check_child);
		// handleItemClick gets childPosition + 1 because index 0 stands for the group itself
		// (GroupClickListener passes 0). For example, the second child (childPosition 1) arrives
		// as 2.
		checkBox.setChecked(isChecked);
		
		// 子アイテムのチェック状態変更イベント
		fragment.handleItemClick(groupPosition, childPosition + 1, isChecked);
		// Returning true marks the click as handled.
		return true;
	}
}
