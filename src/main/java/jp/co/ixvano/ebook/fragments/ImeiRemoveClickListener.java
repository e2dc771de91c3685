/*
 * Handles the remove button on the IMEI screen. It tells the application's cached model about the
 * cancel, then asks the fragment to remove itself, passing that same model.
 */
package jp.co.ixvano.ebook.fragments;

import android.view.View;

import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.EbookModel;

/**
 * IMEI差し替え画面のボタンタップ時に呼び出される
 */
class ImeiRemoveClickListener implements View.OnClickListener {
	/** フラグメントへの参照 */
	final ImeiReplaceFragment fragment;

	/**
	 * コンストラクタ
	 * @param fragment フラグメント
	 */
	ImeiRemoveClickListener(ImeiReplaceFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * ボタンタップ時にフラグメント自身を取り除く
	 */
	@Override
	public void onClick(View view) {
		EbookModel model = ((EbookApplication)fragment.getActivity().getApplicationContext()).getCache();
		model.onClickImeiCancel();
		// The model is notified first, so it is already updated when the fragment removes itself.
		fragment.removeSelf(model);
	}
}
