/*
 * Shows the sort options as a dialog. It reads a request code, a target-fragment string and the
 * current sort type from the fragment arguments. Every option shares one click listener that
 * receives this dialog. The option whose string resource ID equals the current sort type is marked
 * selected.
 */
package jp.co.ixvano.ebook.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.R;

public class SortDialog extends DialogFragment {

	private static final String TAG = SortDialog.class.getSimpleName();

	/**
	 * This stays -1 when the dialog was created without arguments.
	 */
	int mRequestCode = -1;
	
	String mTargetFragment = null;

	private int mSortType = -1;

	private View.OnClickListener mClickListener = new SortDialogClickListener(this);

	/** コンストラクタ */
	public SortDialog() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			mRequestCode = args.getInt(ExtraKeys.SORT_DIALOG_REQUESTCODE);
			mTargetFragment = args.getString(ExtraKeys.SORT_DIALOG_TARGET_FRAGMENT);
			// The sort type is a string resource ID. Bundle.getInt returns 0 for a missing key,
			// which matches no case below, so nothing is selected.
			mSortType = args.getInt(ExtraKeys.SORT_TYPE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		EbookUtil.setupFullscreenDialog(getDialog());

		// 画面構成取得
		View rv = inflater.inflate(R.layout.dialog_sort, container);

		// 各ボタンにリスナーを設定
		View read = rv.findViewById(R.id.sort_read);
		View date = rv.findViewById(R.id.sort_date);
		View title = rv.findViewById(R.id.sort_title);
		View author = rv.findViewById(R.id.sort_author);
		View saved = rv.findViewById(R.id.content_saved);
		read.setOnClickListener(mClickListener);
		date.setOnClickListener(mClickListener);
		title.setOnClickListener(mClickListener);
		author.setOnClickListener(mClickListener);
		saved.setOnClickListener(mClickListener);

		// 選択状態をクリア
		read.setSelected(false);
		date.setSelected(false);
		title.setSelected(false);
		author.setSelected(false);
		saved.setSelected(false);

		// 選択状態を復元
		switch (mSortType) {
		// The cases compare the sort type with string resource IDs; an unmatched value or -1
		// leaves every option deselected.
		case R.string.content_saved:
		    saved.setSelected(true);
			break;
		case R.string.sort_author:
		    author.setSelected(true);
			break;
		case R.string.sort_title:
		    title.setSelected(true);
			break;
		case R.string.sort_date:
		    date.setSelected(true);
			break;
		case R.string.sort_read:
			read.setSelected(true);
			break;
		}
		return rv;
	}

}
