/*
 * Saves the auto-rotate setting when a radio button changes. It finds the checked button's child
 * position and stores true only for the first one.
 */
package jp.co.ixvano.ebook.fragments;

import android.widget.RadioGroup;

import jp.co.ixvano.ebook.PreferenceStore;
import jp.co.ixvano.ebook.util.DebugLog;

/**
 * アプリ全体の設定画面で自動回転の状態が変化した際に呼び出される
 */
class SettingAutoRotateListener implements RadioGroup.OnCheckedChangeListener {
	/** フラグメントへの参照 */
	final SettingAutoRotate rotate;

	/**
	 * コンストラクタ
	 * @param rotate フラグメント
	 */
	SettingAutoRotateListener(SettingAutoRotate rotate) {
		this.rotate = rotate;
	}
	
	/**
	 * 自動回転の状態が変更された際に呼び出される
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int id) {
		DebugLog.info(SettingAutoRotate.TAG, "CDD onCheckedChanged() " + id);

		int pos = -1;
		for (int i = 0,l = group.getChildCount(); i < l; ++i) {
			if (group.getChildAt(i).getId() == id) {
				pos = i;
				break;
			}
		}

		// pos stays -1 if the id isn't a child, which stores false; position 1 also stores false.
		PreferenceStore.putBoolean("setting.autorotate", pos == 0);
	}
}
