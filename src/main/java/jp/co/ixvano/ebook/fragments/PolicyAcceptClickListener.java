/*
 * On the policy screen's agree button, saves acceptance under the policy preference key. It then
 * restarts EbookActivity, reusing the current activity's intent so that its extras carry over.
 */
package jp.co.ixvano.ebook.fragments;

import android.content.Intent;
import android.view.View;

import jp.co.ixvano.ebook.EbookActivity;
import jp.co.ixvano.ebook.PreferenceStore;
import jp.co.ixvano.ebook.R;

/**
 * 規約同意画面で同意するボタンタップ時に呼び出される
 */
class PolicyAcceptClickListener implements View.OnClickListener {
	/** フラグメントへの参照 */
	final PolicyFragment fragment;

	/**
	 * コンストラクタ
	 * @param fragment フラグメント
	 */
	PolicyAcceptClickListener(PolicyFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * 同意するボタンタップ時に呼び出される
	 * 同意したことをPreferenceに保存する
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button:
			{
				// 規約同意した旨、PreferenceStoreに保存しておく。
				PreferenceStore.putBoolean("policy", true);
				Intent to = fragment.getActivity().getIntent();
				to.setClass(fragment.getActivity(), EbookActivity.class);
				// CLEAR_TOP removes the activities above an existing EbookActivity instead of
				// stacking a new one; the request code 125 is what onActivityResult receives.
				to.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				fragment.getActivity().startActivityForResult(to, 125);
			}
			break;
		default:
			break;
		}
	}

}
