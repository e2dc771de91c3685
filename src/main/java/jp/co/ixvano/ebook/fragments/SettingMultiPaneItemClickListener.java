/*
 * Handles clicks in the multi-pane settings list. It looks up the Header at the position in
 * mMultiPaneAdapter and passes it to the same single-pane handler that the single-pane list uses.
 */
package jp.co.ixvano.ebook.fragments;

import android.view.View;
import android.widget.AdapterView;

/**
 * 設定画面の項目選択時に呼び出される
 * マルチペイン用
 */
class SettingMultiPaneItemClickListener implements AdapterView.OnItemClickListener {
	/** フラグメントへの参照 */
	final SettingFragment fragment;

	/**
	 * コンストラクタ
	 * @param fragment フラグメント
	 */
	SettingMultiPaneItemClickListener(SettingFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * 項目選択時に呼び出される
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position must index mMultiPaneAdapter, not mAdapter.
		SettingFragment.Header header = (SettingFragment.Header)fragment.mMultiPaneAdapter.getItem(position);
		fragment.handleSinglePaneItemClick(header, view, position);
	}
}
