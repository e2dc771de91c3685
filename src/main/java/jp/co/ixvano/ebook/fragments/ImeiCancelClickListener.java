/*
 * Handles the cancel button on the IMEI replace screen. Under PreviewerActivity it calls onOpened;
 * under any other activity it reports an IMEI login click to the application's cached model.
 */
package jp.co.ixvano.ebook.fragments;

import android.app.Activity;
import android.view.View;

import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.PreviewerActivity;

/**
 * IMEI差し替え画面のボタンクリック時に呼び出される
 */
class ImeiCancelClickListener implements View.OnClickListener {
	/** フラグメントへの参照 */
	final ImeiReplaceFragment fragment;

	/** 画面起動元のアクティビティ */
	final Activity activity;

	/**
	 * コンストラクタ
	 * @param fragment フラグメント
	 * @param activity 画面起動元のアクティビティ
	 */
	ImeiCancelClickListener(ImeiReplaceFragment fragment, Activity activity) {
		this.fragment = fragment;
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		if (activity instanceof PreviewerActivity) {
			((PreviewerActivity) activity).onOpened();
		} else {
			// Skipped while the fragment is paused, so a click landing during a pause does
			// nothing.
			if (fragment.mIsPaused == false) {
				((EbookApplication)fragment.getActivity().getApplicationContext()).getCache().onClickImeiLogin();
			}
		}
	}
}
