package jp.co.ixvano.ebook.fragments;

import android.widget.Button;

/**
 * 規約同意画面のボタン状態を制御するためのリスナー
 * 最後までスクロールされるまで同意ボタンは押せない状態にする
 */
class PolicyButtonListener implements PolicyWebView.Listener {
	/** フラグメントへの参照 */
	final PolicyFragment fragment;

	/** ボタンへの参照 */
	final Button button;

	/**
	 * コンストラクタ
	 * @param fragment フラグメント
	 * @param button ボタンへの参照
	 */
	PolicyButtonListener(PolicyFragment fragment, Button button) {
		this.fragment = fragment;
		this.button = button;
	}

	@Override
	public void onLoadFinish() {
	}

	@Override
	public void onWatchAll() {
		// Called only after the poller finds nothing left below, so accept stays disabled until
		// then.
		button.setEnabled(true);
	}

}
