/*
 * Forwards checkbox changes to the settings fragment, naming the setting by the id of the Header
 * stored as the button's tag.
 */
package jp.co.ixvano.ebook.fragments;

import android.widget.CompoundButton;

/**
 * 設定画面のチェックボックスの状態が変化した際に呼び出される
 * タグに設定されたHeaderで項目を区別する
 */
class SettingCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	/** フラグメントへの参照 */
	final SettingFragment fragment;

	/**
	 * コンストラクタ
	 * @param fragment フラグメント
	 */
	SettingCheckedChangeListener(SettingFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * チェックの状態が変化したら、フラグメントに通知する
	 */
	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {	
		// A button whose tag is null or not a Header is ignored.
		if (button.getTag() instanceof SettingFragment.Header) {
			SettingFragment.Header header = (SettingFragment.Header)button.getTag();
			fragment.checkedChanged(header.id, isChecked);
		}
	}
}
