/*
 * Routes settings list clicks by layout. In single-pane mode it looks up the Header at the
 * position and handles it as a single-pane click; otherwise it passes only the position to the
 * multi-pane handler.
 */
package jp.co.ixvano.ebook.fragments;

import android.view.View;
import android.widget.AdapterView;

/**
 * 設定画面の項目選択時に呼び出される
 */
class SettingItemClickListener implements AdapterView.OnItemClickListener {
	/** フラグメントへの参照 */
	final SettingFragment fragment;

	/**
	 * コンストラクタ
	 * @param fragment フラグメント
	 */
	SettingItemClickListener(SettingFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * 項目選択時に呼び出される
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (fragment.mSinglePane) {
	        // The header comes from mAdapter; the multi-pane list uses mMultiPaneAdapter instead.
	        SettingFragment.Header header = (SettingFragment.Header)fragment.mAdapter.getItem(position);
			fragment.handleSinglePaneItemClick(header, view, position);
		} else {
			fragment.handleMultiPaneItemClick(position);
		}
	}
}
