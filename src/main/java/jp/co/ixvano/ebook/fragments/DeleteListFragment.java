/*
 * Bulk-delete screen. An expandable list groups titles with their books, and the user ticks whole
 * titles or single books, then deletes them. Data comes from the application cache. The arguments
 * decide whether titles with server items are listed, in which case deletion also goes through a
 * server request, or only titles with local contents. A local broadcast receiver is registered
 * with the view and removed with it. Ticked rows are kept as flat child indices, and the selected
 * title and mode go into the saved state. The footer tracks the selected count and total size so
 * the delete button is enabled only when something is ticked.
 */
package jp.co.ixvano.ebook.fragments;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.ixvano.ebook.ContentItem;
import jp.co.ixvano.ebook.DeleteListAdapter;
import jp.co.ixvano.ebook.DownloadService;
import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.EbookLauncher;
import jp.co.ixvano.ebook.EbookModel;
import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.TitleInfo;
import jp.co.ixvano.ebook.api.DeleteBookshelfItemTask;
import jp.co.ixvano.ebook.log.Logger;
import jp.co.ixvano.ebook.widget.ActionBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一括削除画面Fragment
 */
public class DeleteListFragment extends Fragment {
	private static final String TAG = "DeleteListFragment";
	/**
	 * Bundle keys and broadcast actions; the action strings must match what senders use when
	 * posting to LocalBroadcastManager.
	 */
	private static final String KEY_CHECKED_LIST = "DeleteList.checked_list";
	private static final String KEY_SELECTED_TITLE_ID = "DeleteList.select_title_id";
	private static final String ACTION_DELETE_CONTENT = "DeleteList.DeleteContents";
	private static final String ACTION_DELETE_DONE = "DeleteList.DeleteDone";
	private static final String ACTION_DELETE_ERROR_DOWNLOADING = "DeleteList.error_downloading";
	EbookApplication mApp;
	Button mDeleteBtn;
	TextView mSelectSize;

	ExpandableListView mList;
	DeleteListAdapter mAdapter;
	boolean mIsExtendedAll = false;
	boolean mIsDeleteBoth = false;
	/**
	 * -1 means no title was preselected; any negative id skips the initial expand-and-scroll to
	 * one group.
	 */
	private long mSelectedTitleId = -1;

	private TextView mNoItem;
	/**
	 * Holds title ids, not positions, so expansion can be restored after the adapter's group order
	 * changes.
	 */
	private List mExpandedList = new ArrayList();

	private DeleteReceiver mDeleteReceiver;
	private View.OnClickListener mGroupExpandListener = new GroupToggleClickListener(this);
	ServiceConnection mDownloadServiceConn = new DeleteServiceConnection(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (EbookApplication) getActivity().getApplication();
		Bundle arg = getArguments();
		if (arg != null) {
			mSelectedTitleId = arg.getLong(ExtraKeys.SELECTED_TITLE_ID);
			// True selects the mode that lists titles with items and sends a server delete request
			// in deleteContent.
			mIsDeleteBoth = arg.getBoolean(ExtraKeys.CHECK_DIALOG_STATUS);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 削除処理のbroadcast 受信設定
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_DELETE_CONTENT);
		filter.addAction(ACTION_DELETE_DONE);
		filter.addAction(ACTION_DELETE_ERROR_DOWNLOADING);
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mApp);
		mDeleteReceiver = new DeleteReceiver(this);
		// Registered on the application context here and removed in onDestroyView, so the receiver
		// lives exactly as long as the view.
		broadcastManager.registerReceiver(mDeleteReceiver, filter);

		return inflater.inflate(R.layout.delete_screen, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		int[] checked_list = null;
		if (savedInstanceState != null) {
			checked_list = savedInstanceState.getIntArray(KEY_CHECKED_LIST);
			mSelectedTitleId = savedInstanceState.getLong(KEY_SELECTED_TITLE_ID);
			// Saved state overrides the arguments read in onCreate.
			mIsDeleteBoth = savedInstanceState.getBoolean(ExtraKeys.CHECK_DIALOG_STATUS);
		}

		View root = getView();
		EbookApplication app = (EbookApplication) getActivity().getApplicationContext();

		// FooterView の設定
		Button btn = (Button) root.findViewById(R.id.delete_screen_footer_btn_cancel);
		if (btn != null) {
			btn.setOnClickListener(new BackClickListener(this));
		}
		mDeleteBtn = (Button) root.findViewById(R.id.delete_screen_footer_btn_delete);
		if (mDeleteBtn != null) {
			mDeleteBtn.setOnClickListener(new DeleteConfirmClickListener(this));
		}

		mSelectSize = (TextView) root.findViewById(R.id.delete_screen_footer_total_size);
		mSelectSize.setText(getResources().getString(R.string.book_total_default_size));

		// データ供給モジュールからデータ読み込み
		mAdapter = getListAdapter();
		if (mAdapter == null) {
			if (mIsDeleteBoth) {
				mAdapter = new DeleteListAdapter(getActivity(), app.getCache().getTitlesWithItems(), true);
			} else {
				mAdapter = new DeleteListAdapter(getActivity(), app.getCache().getTitlesWithContents(), false);
			}
			mAdapter.setItemClickListener(mGroupExpandListener);
		}

		mNoItem = (TextView) root.findViewById(R.id.delete_list_no_item);
		mList = (ExpandableListView) root.findViewById(R.id.delete_list);
		mList.setOnChildClickListener(new ChildClickListener(this));
		mList.setOnGroupClickListener(new GroupClickListener(this));
		mList.setAdapter(mAdapter);

		// Initial expansion applies only on first creation; a restored list keeps the expansion
		// state the framework saved. With no selected title, expColAll expands every group because
		// mIsExtendedAll starts false.
		int position = mAdapter.findGroupPosition(mSelectedTitleId);
		if (savedInstanceState == null) {
			if (mSelectedTitleId >= 0 && position >= 0) {
				mList.expandGroup(position);
				mList.setSelection(position);
			} else {
				expColAll();
			}
		}
		updateExpColStatus();
		ActionBar actionbar = ((EbookLauncher) getActivity()).getLauncherActionBar();
		if (actionbar != null) {
			// Mode 3 is applied with the arguments on first show and with the saved bundle after
			// recreation.
			actionbar.applyMode(3, (savedInstanceState == null) ? getArguments()
					: savedInstanceState);
			if (mAdapter.getTotalChildCount() > 0) {
				actionbar.setToggleState(mIsExtendedAll);
			} else {
				actionbar.setToggleEnabled(false);
			}
		}

		// Restored ticks bypass handleItemClick, so the footer count and size are refreshed here
		// by hand.
		if (checked_list != null) { // 前回選択情報を復元する
			restoreCheckedList(checked_list);
			int selected = mAdapter.getSelectedCount();
			double sz = mAdapter.getTotalSize();
			if (selected == 0) {
				mDeleteBtn.setEnabled(false);
				mSelectSize.setText(getResources().getString(R.string.book_total_default_size));
			} else {
				mDeleteBtn.setEnabled(true);
				mSelectSize.setText(String.format(getResources().getString(R.string.book_total_size), sz));
			}
		}

		showEmptyScreen();
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		updateExpColStatus();
		ActionBar actionbar = ((EbookLauncher) getActivity()).getLauncherActionBar();
		if (actionbar != null) {
			actionbar.setToggleState(mIsExtendedAll);
		}
	}

	@Override
	public void onDestroyView() {
		LocalBroadcastManager.getInstance(mApp).unregisterReceiver(mDeleteReceiver);
		mDeleteReceiver = null;
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		int[] checked_list = saveCheckedList();
		outState.putIntArray(KEY_CHECKED_LIST, checked_list);
		outState.putLong(KEY_SELECTED_TITLE_ID, mSelectedTitleId);
		outState.putBoolean(ExtraKeys.CHECK_DIALOG_STATUS, mIsDeleteBoth);
	}

	public DeleteListAdapter getListAdapter() {
		return mAdapter;
	}

	public void expColAll() {
		expColAll(false);
	}

	/**
	 * 一覧のすべて展開/すべて閉じるを切り替える。内部で mIsExtendedAll を切り替える。
	 * preserveFirst が true の場合、展開後も先頭に表示中のグループ位置を保つ。
	 */
	public void expColAll(boolean preserveFirst) {
		// offset stays -1 unless a full expand with preserveFirst happens, so collapsing never
		// scrolls.
		int offset = -1;
		int size = mAdapter.getGroupCount();
		int grPos = -1;
		if (preserveFirst && size > 0) {
			View vFirst = mList.getChildAt(0);
			// Row tags pack the group position into the high 32 bits and the child position into
			// the low 32 bits: a tag of (3L << 32) | 2 means group 3, child 2.
			long pos = (Long) vFirst.getTag();
			grPos = (int) (pos >> 32);
		}
		for (int i = 0; i < size; i++) {
			if (mIsExtendedAll) {
				mList.collapseGroup(i);
			} else {
				mList.expandGroup(i);
			}
		}
		// After a collapse the flag goes false; it becomes true only when there was at least one
		// group to expand.
		if (mIsExtendedAll) {
			mIsExtendedAll = false;
		} else {
			if (size > 0) {
				mIsExtendedAll = true;
				if (preserveFirst && size > 0) {
					offset = grPos;
					// Flat row position of the first group: grPos plus all child counts before it.
					// With grPos 2 and groups 0 and 1 holding 3 and 1 children, the result is 2 +
					// 3 + 1 = 6.
					for (int i = 0; i < grPos; i++) {
						offset += mAdapter.getChildrenCount(i);
					}
				}
			}
		}
		if (offset >= 0) {
			mList.setSelection(offset);
		}
	}

	public boolean getIsExtended() {
		return mIsExtendedAll;
	}

	/**
	 * Walks every group and child in adapter order and returns the selected child items, which
	 * deletion casts to ContentItem.
	 */
	public List getCheckedList() {
		List list = new ArrayList();
		int size = mAdapter.getGroupCount();
		for (int i = 0; i < size; i++) {
			int csize = mAdapter.getChildrenCount(i);
			for (int j = 0; j < csize; j++) {
				if (mAdapter.isChildSelected(i, j)) {
					list.add(mAdapter.getChildItem(i, j));
				}
			}
		}
		return list;
	}

	/**
	 * チェックされたコンテンツを削除する。
	 */
	public void onSuccessBookShelfDeleteItemSync() {
		ContentResolver resolver = getActivity().getContentResolver();
		EbookModel model = ((EbookApplication) getActivity().getApplication()).getCache();
		List list = getCheckedList();
		FragmentActivity activity = getActivity();
		// The checked list is collected on the calling thread; the actual removal runs on the
		// decoder thread.
		EbookModel.runOnDecoderThread(new DeleteContentsRunnable(this, list, model, activity, resolver));
	}

	public void saveExpandedList() {
		mExpandedList.clear();
		int size = mAdapter.getGroupCount();
		for (int i = 0; i < size; i++) {
			TitleInfo item = mAdapter.getGroupItem(i);
			if (mList.isGroupExpanded(i)) {
				mExpandedList.add(item.titleId);
			}
		}
	}

	public void restoreExpandedList() {
		if (mExpandedList != null) {
			int size = mExpandedList.size();
			for (int i = 0; i < size; i++) {
				Long lVal = (Long) mExpandedList.get(i);
				// A negative index means the title is no longer in the adapter, and it is skipped.
				int pos = mAdapter.findGroupIndex(lVal.longValue());
				if (pos >= 0) {
					mList.expandGroup(pos);
				}
			}
		}
	}

	/**
	 * Records flat child indices from 0 to the total child count. The array is sized by
	 * getSelectedCount, so that count must match the number of isSelectedAt hits.
	 */
	private int[] saveCheckedList() {
		int selected = mAdapter.getSelectedCount();
		int[] sel_list = new int[selected];
		int size = mAdapter.getTotalChildCount();
		int idx = 0;
		for (int i = 0; i < size; i++) {
			if (mAdapter.isSelectedAt(i)) {
				sel_list[idx++] = i;
			}
		}

		return sel_list;
	}

	private void restoreCheckedList(int[] checked_list) {
		int size = checked_list.length;
		for (int i = 0; i < size; i++) {
			mAdapter.selectItemAt(checked_list[i]);
		}
	}

	final void showEmptyScreen() {
		// With no groups, the list is hidden and the action bar toggle is turned off so it cannot
		// be used on an empty screen.
		if (mAdapter.getGroupCount() == 0) {
			mList.setVisibility(View.GONE);
			mNoItem.setVisibility(View.VISIBLE);
			// 空データ時、ActionBarのトグルを無効化
			ActionBar actionbar = ((EbookLauncher) getActivity()).getLauncherActionBar();
			if (actionbar != null) {
				actionbar.setToggleState(false);
				actionbar.setToggleEnabled(false);
			}
		} else {
			mList.setVisibility(View.VISIBLE);
			mNoItem.setVisibility(View.GONE);
		}
	}

	/**
	 * 保持中のチェックリストに従ってコンテンツを削除する 全冊削除フラグが指定された場合の、 サーバへのリクエスト送信もここで行う.
	 */
	final void deleteContent() {
		if (mIsDeleteBoth) {
			EbookModel model = ((EbookApplication) getActivity().getApplication()).getCache();
			// Titles whose every book is ticked are removed from the cover flow before the request
			// is built.
			ArrayList etList = mAdapter.getFullySelectedGroups();
			if (etList.size() > 0) {
				model.removeCoverFlowItems(etList, false);
			}

			List list = getCheckedList();
			JSONArray array = new JSONArray();
			int size = list.size();
			for (int i = 0; i < size; i++) {
				ContentItem item = (ContentItem) list.get(i);
				JSONObject object = new JSONObject();
				// A JSONException is only logged and the object is still appended, so one bad
				// entry does not stop the request.
				try {
					object.put("title_id", item.titleId);
					object.put("item_id", item.contentId);
				} catch (JSONException e) {
					Logger.logException(e);
				}
				array.put(object);
			}
			Map param = new HashMap();
			param.put("reqdeletelist", array.toString());
			DeleteBookshelfItemTask api = new DeleteBookshelfItemTask(getActivity());
			api.setParams(param);
			// The model receives the server response; local deletion is not started from this
			// branch.
			api.setCallback(model);

			EbookModel.runOnDecoderThread(api);
		} else { // 全冊削除状態でない場合
			// Without server deletion, the local contents are deleted at once.
			onSuccessBookShelfDeleteItemSync();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request code 107: only when the dialog result carries a true right-button flag is the
		// download service bound, with the connection object driving what follows.
		case 107:
			Bundle bundle = (data != null) ? data.getExtras() : null;
			// 取得結果確認
			if (bundle != null && bundle.getBoolean(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, false)) {
				// ダウンロードサービスをbindする。
				Activity activity = getActivity();
				Intent intent = new Intent(activity, DownloadService.class);
				activity.bindService(intent, mDownloadServiceConn, Context.BIND_AUTO_CREATE);
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * グループが全展開状態かをチェックし、mIsExtendedAllその状態にする
	 */
	final void updateExpColStatus() {
		// Returns true for zero groups, and also when the list or adapter does not exist yet.
		if (mList != null && mAdapter != null) {
			int size = mAdapter.getGroupCount();
			for (int i = 0; i < size; i++) {
				if (!mList.isGroupExpanded(i)) {
					mIsExtendedAll = false;
					return;
				}
			}
		}
		mIsExtendedAll = true;
	}

	/**
	 * @param groupPosition
	 *            groupposition
	 * @param childPosition
	 *            ChildPosition
	 * @param enabled
	 *            現在Chechedならtrue
	 */
	final void handleItemClick(int groupPosition, int childPosition, boolean enabled) {
		// childPosition 0 is the group's header row and larger values are books, mapped to adapter
		// child childPosition - 1. Only rows currently attached to the list view are updated here,
		// each found by decoding its tag.
		if (mAdapter != null) {
			int count = mAdapter.getChildrenCount(groupPosition);
			if (childPosition > 0) {
				mAdapter.setChildSelected(groupPosition, childPosition - 1, enabled);
				int current = mAdapter.getSelectedCountInGroup(groupPosition);
				int size;
				// The header checkbox is cleared when the group's selected count differs from its
				// child count and set when they match. The count label is shown only when at least
				// one book is ticked.
				if (current != count) {
					size = mList.getChildCount();
					for (int i = 0; i < size; i++) {
						View vc = mList.getChildAt(i);
						long pos = (Long) vc.getTag();
						int cp = (int) pos; // childPosition
						int gp = (int) (pos >> 32); // grPosition
						if (cp == 0 && gp == groupPosition) {
							CheckBox cb = (CheckBox) vc.findViewById(R.id.delete_list_item_check);
							if (cb != null) {
								if (cb.isChecked()) {
									cb.setChecked(false);
								}
							}
							TextView tv = (TextView) vc.findViewById(R.id.delete_list_item_select_count);
							if (tv != null) {
								if (current > 0) {
									tv.setVisibility(View.VISIBLE);
									tv.setText(String.format(getResources().getString(R.string.book_select_count),
											current));
								} else {
									tv.setVisibility(View.GONE);
								}
							}
						}
					}
				} else {
					size = mList.getChildCount();
					for (int i = 0; i < size; i++) {
						View vc = mList.getChildAt(i);
						long pos = (Long) vc.getTag();
						int cp = (int) pos; // childPosition
						int gp = (int) (pos >> 32); // grPosition
						if (cp == 0 && gp == groupPosition) {
							CheckBox cb = (CheckBox) vc.findViewById(R.id.delete_list_item_check);
							if (cb != null) {
								if (!cb.isChecked()) {
									cb.setChecked(true);
								}
							}
							TextView tv = (TextView) vc.findViewById(R.id.delete_list_item_select_count);
							if (tv != null) {
								if (current > 0) {
									tv.setVisibility(View.VISIBLE);
									tv.setText(String.format(getResources().getString(R.string.book_select_count),
											current));
								} else {
									tv.setVisibility(View.GONE);
								}
							}
						}
					}
				}
			} else {
				// A header click ticks or clears every book in the group, and the label then shows
				// the group's full child count.
				mAdapter.setGroupSelected(groupPosition, enabled);
				for (int i = 0, size = mList.getChildCount(); i < size; i++) {
					View vc = mList.getChildAt(i);
					long pos = (Long) vc.getTag();
					int cp = (int) pos; // childPosition
					int gp = (int) (pos >> 32); // grPosition
					if (gp == groupPosition) {
						if (cp > 0) {
							CheckBox cb = (CheckBox) vc.findViewById(R.id.delete_list_item_check_child);
							if (cb != null) {
								if (enabled) {
									if (!cb.isChecked()) {
										cb.setChecked(true);
									}
								} else {
									if (cb.isChecked()) {
										cb.setChecked(false);
									}
								}
							}
						} else {
							TextView tv = (TextView) vc.findViewById(R.id.delete_list_item_select_count);
							if (tv != null) {
								if (enabled) {
									tv.setVisibility(View.VISIBLE);
									tv.setText(String.format(getResources().getString(R.string.book_select_count),
											mAdapter.getChildrenCount(gp)));
								} else {
									tv.setVisibility(View.GONE);
								}
							}
						}
					}
				}
			}
			// Footer: the delete button is enabled only when something is selected, and the total
			// size is formatted from the adapter's sum.
			if (mSelectSize != null) {
				int selected = mAdapter.getSelectedCount();
				double sz = mAdapter.getTotalSize();
				if (selected == 0) {
					mDeleteBtn.setEnabled(false);
					mSelectSize.setText(getResources().getString(R.string.book_total_default_size));
				} else {
					mDeleteBtn.setEnabled(true);
					String text = String.format(getResources().getString(R.string.book_total_size), sz);
					mSelectSize.setText(text);
				}
			}
		}
	}
}
