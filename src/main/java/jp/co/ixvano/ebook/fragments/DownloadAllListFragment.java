/*
 * Lets the user pick titles and their items from an expandable list and start downloading the
 * selection. Titles are groups and their items are children in a BookshelfDownloadItemAdapter
 * built from the cached model. The adapter holds the checked state, and handleItemClick keeps each
 * visible row's checkbox, the per-group count label, the footer size and the download button in
 * step with it. Checked items and the focused title survive recreation through onSaveInstanceState
 * and onViewCreated. Downloading goes from a path dialog with request code 104 to a confirmation
 * dialog through onActivityResult.
 */
package jp.co.ixvano.ebook.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.ixvano.ebook.BookshelfDownloadItemAdapter;
import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.EbookLauncher;
import jp.co.ixvano.ebook.EbookModel;
import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.TitleInfo;
import jp.co.ixvano.ebook.fragments.common.CustomDialog;
import jp.co.ixvano.ebook.log.Logger;
import jp.co.ixvano.ebook.util.DebugLog;
import jp.co.ixvano.ebook.widget.ActionBar;

public class DownloadAllListFragment extends Fragment {
    /**
     * Bundle keys for the flat indices of checked items and the title to focus, written in
     * onSaveInstanceState and read back in onViewCreated.
     */
    private static final String KEY_CHECKED_LIST  = "DownloadAllList.checked_list";
    private static final String KEY_SELECTED_TITLE_ID  = "DownloadAllList.select_title_id";
	ExpandableListView mList;
    BookshelfDownloadItemAdapter mAdapter;
	/**
	 * True when every group is expanded; it mirrors the action bar toggle and decides whether
	 * expColAll expands or collapses.
	 */
	boolean mIsExtendedAll = false;
	/**
	 * Title whose group is expanded and scrolled to when the view is created; any negative value
	 * means no single title, and the whole list is expanded instead.
	 */
	private long mSelectedTitleId = -1;
    /**
     * Title ids (as Long) of the groups that were expanded when saveExpandedList last ran; ids
     * rather than positions are kept so restoreExpandedList can find the groups again if their
     * order changes.
     */
    private List mExpandedList = new ArrayList();
    private static final String TAG = DownloadAllListFragment.class.getSimpleName();
	private Button mDownloadBtn;
	private TextView mSelectSize;
	private TextView mNoItem;

	/**
	 * Handed to the adapter as its fold click listener each time setListAdapter attaches it to a
	 * list.
	 */
	private OnClickListener mGroupExpandListener = new ExpandCollapseClickListener(this);	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle args = getArguments();
		if (args != null) {
			// Falls back to -1 when the key is absent, so all titles are listed.
			mSelectedTitleId = args.getLong(ExtraKeys.SELECTED_TITLE_ID, -1);
		}
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.download_all_screen, null);
		return view;
	}
	
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int[] popedItems = null;
        // State saved by onSaveInstanceState takes precedence over the focused title read from the
        // arguments in onCreate.
        if (savedInstanceState != null) {
            popedItems = savedInstanceState.getIntArray(KEY_CHECKED_LIST);
            mSelectedTitleId = savedInstanceState.getLong(KEY_SELECTED_TITLE_ID);
        }
        
        EbookApplication app = (EbookApplication) getActivity().getApplicationContext();
        EbookModel model = app.getCache();
        // Footer wiring: the cancel and download buttons plus the running total size, which shows
        // the default text until something is checked.
        page1: {
            Button btn;
            btn = (Button) view
                    .findViewById(R.id.download_all_screen_footer_btn_cancel);
            if (btn != null) {
                btn.setOnClickListener(new BackClickListener2(this));
            }
            mDownloadBtn = (Button)view
                    .findViewById(R.id.download_all_screen_footer_btn_download);
            if (mDownloadBtn != null) {
            	mDownloadBtn.setOnClickListener(new DownloadButtonClickListener(this));
            }
            mSelectSize = (TextView)view
                    .findViewById(R.id.download_all_screen_footer_total_size);
            mSelectSize.setText(getResources().getString(R.string.book_total_default_size));
        }
        
        mList = (ExpandableListView) view.findViewById(R.id.download_all_list);
        // The adapter is built once per fragment instance and reused when only the view is
        // recreated, so its checked state carries over to the new list.
        if (mAdapter == null) {
        	mAdapter = new BookshelfDownloadItemAdapter(getActivity(), model.getTitlesWithItems());
        }
        mNoItem = (TextView) view.findViewById(R.id.download_all_list_no_item);        
        mList.setOnChildClickListener(new DownloadAllChildClickListener(this));
        mList.setOnGroupClickListener(new DownloadAllGroupClickListener(this));
        
        // Attaching the adapter also installs the fold listener; the empty-state text shows only
        // when the adapter reports itself empty.
        if (mAdapter != null) {
            this.setListAdapter(mAdapter);
            if (mAdapter.isEmpty()) {
                mNoItem.setVisibility(View.VISIBLE);
            } else {
                mNoItem.setVisibility(View.GONE);
            }
        }

        // The index is used only when a title was requested; if that title's group is not found
        // the index is negative and no group is expanded.
        int selectedGroup = mAdapter.findGroupIndexByTitleId(mSelectedTitleId);
        if (mSelectedTitleId < 0) {
            // expColAll toggles from mIsExtendedAll, which starts false, so on a fresh instance
            // this expands every group.
            expColAll();
        } else {
            if (selectedGroup >= 0) {
            	mList.expandGroup(selectedGroup);
            	mList.setSelection(selectedGroup);
            }
        }
        // Recomputes the flag from the groups actually expanded, so the toggle state set below
        // matches the list.
        updateExpColStatus();
        ActionBar actionBar = ((EbookLauncher) getActivity()).getLauncherActionBar();
        if (actionBar != null) {
            actionBar.applyMode(6,
                    getArguments());
            // The toggle is only set up when all titles are listed, and it is disabled when there
            // are no items to expand.
            if (mSelectedTitleId < 0) {
                if (mAdapter.getItemCount() > 0) {
                    actionBar.setToggleState(mIsExtendedAll);
                } else {
                    actionBar.setToggleEnabled(false);
                }
            }
        }

        // restore status after re-create view
        if (popedItems != null) {
            // Checks are restored after the adapter is attached, then the footer is recomputed as
            // handleItemClick does: zero checked disables download and shows the default total,
            // otherwise the selected size is formatted into the total text.
            restoreCheckedList(popedItems);
            page2: {
                int count = mAdapter.getCheckedCount();
                double size = mAdapter.getSelectedSize();
                if (count == 0) {
                    mDownloadBtn.setEnabled(false);
                    mSelectSize.setText(getResources().getString(R.string.book_total_default_size));
                } else {
                    mDownloadBtn.setEnabled(true);
                    mSelectSize.setText(
                            String.format(getResources().getString(R.string.book_total_size), size));
                }
            }
        }
    }
    
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Runs after the list has restored its own view state, so the flag and the toggle are
        // re-derived from the groups now expanded.
        super.onViewStateRestored(savedInstanceState);
        updateExpColStatus();
        ActionBar actionBar = ((EbookLauncher) getActivity()).getLauncherActionBar();
        if (actionBar != null) {
            actionBar.setToggleState(mIsExtendedAll);
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only flat item indices are saved, so they point at the right items only if the adapter
        // is rebuilt with the same titles and items in the same order.
        int[] checkedIndexs = saveCheckedList();
        outState.putIntArray(KEY_CHECKED_LIST, checkedIndexs);
        outState.putLong(KEY_SELECTED_TITLE_ID, mSelectedTitleId);
    }
	
	/**
	 * Opens the download path dialog with cancel and next buttons. Request code 104 goes both into
	 * the dialog arguments and into the target fragment link; onActivityResult opens the
	 * confirmation dialog when that code comes back with RESULT_OK.
	 */
	@SuppressLint("Recycle")
    private void showDownloadPathDialog() {
		FragmentManager fm = getFragmentManager();
		if (fm != null) {
			FragmentTransaction ft = fm.beginTransaction();
			
			// Removing the earlier instance in the same transaction keeps a single dialog with
			// this tag on screen.
			Fragment prev = fm.findFragmentByTag("download_all_path");
			if (prev != null) {
				ft.remove(prev);
			}
			
			CustomDialog dialog = new CustomDialog();
			Bundle args = new Bundle();
			args.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, R.string.dialog_download_confirm_title);
			args.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE1, R.string.dialog_download_confirm_content);
			args.putInt(ExtraKeys.CUSTOM_DIALOG_LEFT_BTN, R.string.cancel);
			args.putInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, R.string.next);
			args.putInt(ExtraKeys.CUSTOM_DIALOG_REQUESTCODE, 104);
			dialog.setArguments(args);
			
			dialog.setTargetFragment(this, 104);
			dialog.show(ft, "download_all_path");
		}
	}
	
	/**
	 * Shows the final confirmation dialog, again replacing any earlier one with the same tag; it
	 * is opened from onActivityResult once the path dialog is confirmed.
	 */
	@SuppressLint("Recycle")
    private void showDownloadConfirmDialog() {
		FragmentManager fm = getFragmentManager();
		if (fm != null) {
			FragmentTransaction ft = fm.beginTransaction();
			
			Fragment prev = fm.findFragmentByTag("download_all_confirm");
			if (prev != null) {
				ft.remove(prev);
			}
			ConfirmDownloadDialog dialog = new ConfirmDownloadDialog();
			dialog.show(ft, "download_all_confirm");
		}
	}
	
    /**
     * Stores the adapter and, when the list view exists, attaches it and installs the fold
     * listener; before the view exists it only stores it, and onViewCreated attaches it later.
     */
    public void setListAdapter(BookshelfDownloadItemAdapter adpt) {
        mAdapter = adpt;
        if (mList != null) {
            mList.setAdapter(mAdapter);
            mAdapter.setFoldClickListener(mGroupExpandListener);
        }
    }
	
    public BookshelfDownloadItemAdapter getListAdapter() {
        return mAdapter;
    }
    
    public void expColAll() {
        expColAll(false);
    }

    /**
     * Collapses every group when all are expanded, otherwise expands every group, then flips
     * mIsExtendedAll; with no groups the flag ends false.
     */
    public void expColAll(boolean updateFolderVisible) {
        int position = -1;
        int groupCount = mAdapter.getGroupCount();
        int firstVisiblePos = -1;
        // With updateFolderVisible, the group of the first visible row is read from its packed tag
        // before the layout changes, so that group can be kept at the top after expanding.
        if (updateFolderVisible && groupCount > 0) {
            long firstVisibleItemData = (Long) mList.getChildAt(0).getTag();
            firstVisiblePos = (int) (firstVisibleItemData >> 32);
        }
        for (int i = 0; i < groupCount; i++) {
            if (mIsExtendedAll) {
            	mList.collapseGroup(i);
            } else {
            	mList.expandGroup(i);
            }
        }
        if (mIsExtendedAll) {
            mIsExtendedAll = false;
        } else {
            if (groupCount > 0) {
                mIsExtendedAll = true;
                if (updateFolderVisible && groupCount > 0) {
                    // Once everything is expanded, a group's flat list position is its index plus
                    // the children of all groups before it. For example, first visible group 2
                    // with groups 0 and 1 holding 3 and 4 children gives 2 + 3 + 4 = 9.
                    position = firstVisiblePos;
                    for (int i = 0; i < firstVisiblePos; i++) {
                        // calculate the position of item
                        position += mAdapter.getChildrenCount(i);
                    }
                }
            }
        }
        // Position stays -1 when collapsing or when updateFolderVisible is false, so the scroll
        // position is then left as the list places it.
        if (position >= 0) {
        	mList.setSelection(position);
        }
    }

    public boolean getIsExtended() {
        return mIsExtendedAll;
    }

    /**
     * Collects the checked child items group by group in display order; the list is empty when
     * nothing is checked.
     */
    final List getCheckedList() {
        List ret = new ArrayList();
        int cntGroup = mAdapter.getGroupCount();
        for (int i = 0; i < cntGroup; i++) {
            int cntChild = mAdapter.getChildrenCount(i);
            BookshelfDownloadItemAdapter adapter = mAdapter;
            for (int j = 0; j < cntChild; j++) {
                if (adapter.isChildChecked(i, j)) {
                    ret.add(adapter.getChildItem(i, j));
                }
            }
        }
        return ret;
    }
    
    /**
     * Records the title ids of the groups expanded right now, dropping any earlier record first.
     */
    public void saveExpandedList() {
        mExpandedList.clear();
        int cntGroup = mAdapter.getGroupCount();
        for (int i = 0; i < cntGroup; i++) {
            TitleInfo titleInfo = mAdapter.getGroupItem(i);
            if (mList.isGroupExpanded(i)) {
                mExpandedList.add(titleInfo.titleId);
            }
        }
    }
    
    public void restoreExpandedList() {
        if (mExpandedList != null) {
            int num = mExpandedList.size();
            for (int i = 0; i < num; i++) {
                Long titleId = (Long)mExpandedList.get(i);
                // A title no longer in the adapter gives a negative index and is skipped.
                int groupId = mAdapter.findGroupIndex(titleId.longValue());
                if (groupId >= 0) {
                	mList.expandGroup(groupId);
                }
            }
        }
    }
    
    private int[] saveCheckedList() {
        int[] ret;
        int cnt = 0;
        // onSaveInstanceState can run before onViewCreated has built an adapter, so one is built
        // from the cached model to have something to read.
        if (mAdapter == null) {
        	EbookApplication app = (EbookApplication) getActivity().getApplicationContext();
        	EbookModel model = app.getCache();
        	mAdapter = new BookshelfDownloadItemAdapter(getActivity(), model.getTitlesWithItems());
        }
        // The array is sized from getCheckedCount and filled by scanning every flat item index
        // with isItemChecked, so the two must agree on how many items are checked.
        ret = new int[mAdapter.getCheckedCount()];
        int count = mAdapter.getItemCount();
        for (int i = 0; i < count; i++) {
            if (mAdapter.isItemChecked(i)) {
                ret[cnt++] = i;
            }
        }
        return ret;
    }
    
    /**
     * Re-checks each saved flat item index, in the numbering saveCheckedList produced.
     */
    private void restoreCheckedList(int[] checkedList) {
        int count = checkedList.length;
        for (int i = 0; i < count; i++) {
            mAdapter.setItemChecked(checkedList[i]);
        }
    }
    
    String[] getCheckedContents() {
    	List ret = new ArrayList();
    	for (int i = 0; i < mAdapter.getGroupCount(); i++) {
    		for (int j = 0; j < mAdapter.getChildrenCount(i); j++) {
    			if (mAdapter.isChildChecked(i, j)) {
    				ret.add(mAdapter.getChildItem(i, j).contentId);
    			}
    		}
    	}
    	
    	// Returns the content ids of checked children in display order, or an empty array when none
    	// are checked.
    	return (String[]) ret.toArray(new String[ret.size()]);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 104:
            if (resultCode == Activity.RESULT_OK) {
            	showDownloadConfirmDialog();
            	break;
            }
            // not confirmed: fall through to the default handling
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    /**
     * Sets mIsExtendedAll to true only if every group is expanded; with no groups, or before the
     * list or adapter exists, it also comes out true.
     */
    final void updateExpColStatus() {
        boolean isExpanded = true;
        if (mList != null && mAdapter != null) {
            int cnt = mAdapter.getGroupCount();
            for (int i = 0; i < cnt; i++) {
                if(!mList.isGroupExpanded(i)){
                    isExpanded = false;
                    break;
                }
            }
        }
        mIsExtendedAll = isExpanded;
    }
    
    /**
     * Applies one checkbox change to the adapter and to the visible rows. A childPos of 0 stands
     * for the group's header row and any larger value for child childPos - 1, the same numbering
     * the row tags use.
     */
    final void handleItemClick(final int groupPos, final int childPos,
            final boolean isChecked) {
        // download button status check
        DebugLog.verbose(TAG, "[DEBUG3] handleItemClick groupId:" + groupPos + " " +
        		"childId:" + childPos + " isChecked:" + isChecked);
        
        if (mAdapter != null) {
            int countInGroup = mAdapter.getChildrenCount(groupPos);
            // A child changed, so the header checkbox follows whether all children in the group
            // are now checked. For example with 3 children, checking a second one gives 2 of 3, so
            // the header is unchecked and its label shows 2; checking the third gives 3 of 3 and
            // the header becomes checked.
            if (childPos > 0) {
                mAdapter.setChildChecked(groupPos, childPos - 1, isChecked);
                int checked = mAdapter.getCheckedCountInGroup(groupPos);
                if (checked != countInGroup) {
                    View view;
                    // Only rows currently laid out in the list are updated here; the adapter holds
                    // the state for the rest.
                    for (int i = 0; i < mList.getChildCount(); i++) {
                        view = mList.getChildAt(i);
                        // view tag holds the group position in the upper 32 bits and the child position in the lower
                        long itemIndex = (Long) view.getTag();
                        int group = (int) (itemIndex >> 32);
                        int child = (int) itemIndex;
                        if (child == 0 && group == groupPos) {
                            CheckBox checkbox = (CheckBox)view.findViewById(R.id.download_all_list_item_check);
                            if (checkbox != null && checkbox.isChecked()) {
                                checkbox.setChecked(false);
                            }
                            TextView textview = (TextView)view.findViewById(R.id.download_all_list_item_select_count);
                            if (textview != null) {
                                if (checked > 0) {
                                    textview.setVisibility(View.VISIBLE);
                                    textview.setText(String.format(getResources()
                                            .getString(R.string.book_select_count), checked));
                                } else {
                                    textview.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                } else {
                    View view;
                    for (int i = 0; i < mList.getChildCount(); i++) {
                        view = mList.getChildAt(i);
                        long itemIndex = (Long) view.getTag();
                        int group = (int) (itemIndex >> 32);
                        int child = (int) itemIndex;
                        if (child == 0 && group == groupPos) {
                            CheckBox checkbox = (CheckBox)view.findViewById(R.id.download_all_list_item_check);
                            if (checkbox != null && !checkbox.isChecked()) {
                                checkbox.setChecked(true);
                            }
                            TextView textview = (TextView)view.findViewById(R.id.download_all_list_item_select_count);
                            if (textview != null) {
                                if (checked > 0) {
                                    textview.setVisibility(View.VISIBLE);
                                    textview.setText(String.format(getResources()
                                            .getString(R.string.book_select_count), checked));
                                } else {
                                    textview.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
                    
            } else {
                // The header changed, so every visible child of the group takes the header's
                // state, and the header label shows the full child count when checked or is hidden
                // when unchecked.
                mAdapter.setGroupChecked(groupPos, isChecked);
                View view;
                for (int i = 0; i < mList.getChildCount(); i++) {
                    view = mList.getChildAt(i);
                    long itemIndex = (Long) view.getTag();
                    int group = (int) (itemIndex >> 32);
                    int child = (int) itemIndex;
                    if (group == groupPos) {
                        if (child > 0) {
                            CheckBox checkbox = (CheckBox)view.findViewById(R.id.download_all_list_item_check_child);
                            if (checkbox != null) {
                                if (isChecked) {
                                    if (!checkbox.isChecked()) {
                                        checkbox.setChecked(true);
                                    }
                                } else {
                                    if (checkbox.isChecked()) {
                                        checkbox.setChecked(false);
                                    }
                                }
                            }
                        } else {
                            TextView textview = (TextView)view.findViewById(R.id.download_all_list_item_select_count);
                            if (textview != null) {
                                if (isChecked) {
                                    textview.setVisibility(View.VISIBLE);
                                    textview.setText(String.format(getResources()
                                            .getString(R.string.book_select_count), mAdapter.getChildrenCount(group)));
                                } else {
                                    textview.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            }

            // The footer reflects the whole selection across all groups, not just the group that
            // changed.
            if (mSelectSize != null) {
                int count = mAdapter.getCheckedCount();
                double size = mAdapter.getSelectedSize();
                if (count == 0) {
                    mDownloadBtn.setEnabled(false);
                    mSelectSize.setText(getResources().getString(R.string.book_total_default_size));
                } else {
                	mDownloadBtn.setEnabled(true);
                    mSelectSize.setText(
                            String.format(getResources().getString(R.string.book_total_size), size));
                }
            }
            // A refresh failure is logged and swallowed, so the click handling still completes
            // with the footer already updated.
            try {
                mAdapter.notifyDataChanged();
            }catch (Exception e) {
                DebugLog.debug(TAG, "[DEBUG2] Exception:" + e.toString());
                Logger.logException(e);
            }
        }
    }
}
