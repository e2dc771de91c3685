/*
 * On OK, replaces the IMEI entry picked in the radio group, then tells the application's cached
 * model that OK was clicked.
 */
package jp.co.ixvano.ebook.fragments;

import android.view.View;

import jp.co.ixvano.ebook.EbookApplication;

/**
 * IMEI差し替え画面のOKボタンクリック時に呼び出される
 */
class ImeiReplaceClickListener implements View.OnClickListener {
	/** フラグメントへの参照 */
	final ImeiReplaceFragment fragment;

	/**
	 * コンストラクタ
	 * @param fragment フラグメント
	 */
	ImeiReplaceClickListener(ImeiReplaceFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * OKボタンクリック時に呼び出される
	 */
	@Override
	public void onClick(View view) {
		// mSelectedIdx is the checked radio id stored by ImeiRadioListener.
		fragment.imeiReplace(fragment.mSelectedIdx);
		((EbookApplication)fragment.getActivity().getApplicationContext()).getCache().onClickImeiOk();
	}
}
