/*
 * Toggles automatic screen brightness from the brightness dialog's auto view. It flips the view's
 * selected state, then sets the window brightness either to follow the system or to the seek bar
 * value. It writes the system brightness mode, enables the seek bar only in manual mode and
 * notifies the settings activity.
 */
package jp.co.ixvano.ebook.fragments;

import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import jp.co.ixvano.ebook.R;

/**
 * 明るさ設定ダイアログでの自動調整切替用リスナー
 */
class BrightnessAutoToggleListener implements View.OnClickListener {
	/** ダイアログへの参照 */
	final SettingBrightnessDialog dialog;

	/**
	 * コンストラクタ
	 * @param dialog ダイアログへの参照
	 */
	BrightnessAutoToggleListener(SettingBrightnessDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * 自動チェックボックスをクリックした時に呼び出される
	 */
	@Override
	public void onClick(View v) {
		boolean on = false;

		// Every click inverts the selected state, so a selected view becomes unselected and an
		// unselected one becomes selected.
		if (!v.isSelected()) {
			on = true; // if selected is false, it is reverse for current status.
		}
		v.setSelected(on);

		if (on) {
			// Set to auto brightness
			WindowManager.LayoutParams layoutParams = dialog.getActivity().getWindow().getAttributes();
			layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
			dialog.getActivity().getWindow().setAttributes(layoutParams);
		} else {
			// Set to manual brightness
			float curBrightnessValue = (float) dialog.mSeekBar.getProgress();
			// Maps progress 0..255 to 0..1 with a floor of 0.1. For example, 128 gives about 0.50,
			// while 10 gives 0.039 and is raised to 0.1.
			float backLightValue  = curBrightnessValue / 255.0f;
			// 0.1～1.0
            if(backLightValue < 0.1f) {
                backLightValue = 0.1f;
            }

			WindowManager.LayoutParams layoutParams = dialog.getActivity().getWindow().getAttributes();
			layoutParams.screenBrightness = backLightValue;
			dialog.getActivity().getWindow().setAttributes(layoutParams);
		}

		int setTo = on ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
		Settings.System.putInt(dialog.getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, setTo);
		// The seek bar is usable only in manual mode, so dragging can't fight automatic
		// brightness.
		dialog.mSeekBar.setEnabled(!on);

		SettingFragment.SettingCallback callback = (SettingFragment.SettingCallback)dialog.getActivity();
		callback.onSettingChange(R.id.brightness_setting);
	}
}
