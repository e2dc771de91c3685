/*
 * Records the checked radio id in the fragment and enables the OK button once any choice is made.
 */
package jp.co.ixvano.ebook.fragments;

import android.widget.RadioGroup;

import jp.co.ixvano.ebook.R;

/**
 * IMEI差し替え画面の選択ラジオボタン変更時に呼び出される
 */
class ImeiRadioListener implements RadioGroup.OnCheckedChangeListener {
	/** フラグメントへの参照 */
	final ImeiReplaceFragment fragment;

	/**
	 * コンストラクタ
	 * @param fragment フラグメント
	 */
	ImeiRadioListener(ImeiReplaceFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * 選択ラジオボタンが変更された際に呼び出される
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		fragment.getView().findViewById(R.id.imei_register_ok_btn).setEnabled(true);
		// Stores the checked view id, not a list position; ImeiReplaceClickListener passes it to
		// imeiReplace.
		fragment.mSelectedIdx = checkedId;
	}

}
