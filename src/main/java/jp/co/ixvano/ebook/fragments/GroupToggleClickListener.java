/*
 * Expands or collapses a group from a toggle button whose tag carries the group position. It then
 * lets the fragment update its state and syncs the action bar toggle with mIsExtendedAll.
 */
package jp.co.ixvano.ebook.fragments;

import android.view.View;

import jp.co.ixvano.ebook.EbookLauncher;
import jp.co.ixvano.ebook.widget.ActionBar;

class GroupToggleClickListener implements View.OnClickListener {
	final DeleteListFragment fragment;
	
	GroupToggleClickListener(DeleteListFragment f) {
		fragment = f;
	}
	
	@Override
	public void onClick(View v) {
		// グループ展開検知イベント
		long tag = (Long) v.getTag();
		// The tag must be a Long whose high 32 bits hold the group position; for example, a tag of
		// 3L << 32 gives pos 3.
		int pos = (int)(tag >> 32);
		if(fragment.mList.isGroupExpanded(pos)){
			fragment.mList.collapseGroup(pos);
		}else{
			fragment.mList.expandGroup(pos);
		}
		// This runs before the action bar reads mIsExtendedAll, so the bar sees the flag after the
		// fragment has processed the change.
		fragment.updateExpColStatus();
		
		// 展開/閉じるボタンの状態を変更
		ActionBar bar = ((EbookLauncher)fragment.getActivity()).getLauncherActionBar();
		if(null != bar) {
			bar.setToggleState(fragment.mIsExtendedAll);
		}
	}
}
