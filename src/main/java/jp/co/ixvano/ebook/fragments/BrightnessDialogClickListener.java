/*
 * Handles the brightness dialog's two buttons. Cancel reverts the changes through cancelAction
 * before dismissing, while set only dismisses, keeping whatever the seek bar and toggle already
 * applied.
 */
package jp.co.ixvano.ebook.fragments;

import android.view.View;

import jp.co.ixvano.ebook.R;

/**
 * 明るさ設定ダイアログでのクリック時に呼び出される
 * OK、キャンセルボタンをタッチした時に適切な処理をする
 */
class BrightnessDialogClickListener implements View.OnClickListener {
	/** ダイアログへの参照 */
	final SettingBrightnessDialog dialog;

	/**
	 * コンストラクタ
	 * @param dialog ダイアログへの参照
	 */
	BrightnessDialogClickListener(SettingBrightnessDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * OKボタン/キャンセルボタンタップ時の処理
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (R.id.brightness_dialog_btn_cancel == id) {
			// 変更を取り消してダイアログを終了
			dialog.cancelAction();
			dialog.dismiss();
		} else if (R.id.brightness_dialog_btn_set == id) {
			// ダイアログを終了
			dialog.dismiss();
		}
	}
}
