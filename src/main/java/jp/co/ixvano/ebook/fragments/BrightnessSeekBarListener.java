/*
 * Applies brightness seek bar changes to both the system setting and the current window. While the
 * user drags, each change writes the system brightness, notifies the settings activity, clears the
 * auto view and sets the window brightness. On release, the final value is written again. Window
 * brightness is the progress divided by 255, floored at 0.1.
 */
package jp.co.ixvano.ebook.fragments;

import android.provider.Settings;
import android.view.WindowManager;
import android.widget.SeekBar;

import jp.co.ixvano.ebook.R;

/**
 * 明るさ調整用シークバーのステータス状態変化を取得するためのリスナー
 */
class BrightnessSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	/** ダイアログへの参照 */
	final SettingBrightnessDialog dialog;

	/**
	 * コンストラクタ
	 * @param dialog ダイアログへの参照
	 */
	BrightnessSeekBarListener(SettingBrightnessDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * タッチパネルから指が離れた時に呼び出される
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Writes the raw 0..255 progress as the system brightness; only the window value below is
		// floored.
		Settings.System.putInt(dialog.getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, seekBar.getProgress());

		float curBrightnessValue = (float) seekBar.getProgress();
		// 0.0(消灯時)～1.0(最大)
		// 0.1～1.0の間に設定
		float backLightValue  = curBrightnessValue / 255.0f;
        // Example: progress 20 gives 0.078, which is raised to 0.1, and progress 255 gives 1.0.
        if(backLightValue < 0.1f) {
            backLightValue = 0.1f;
        }

		WindowManager.LayoutParams layoutParams = dialog.getActivity().getWindow().getAttributes();
		layoutParams.screenBrightness = backLightValue;
		dialog.getActivity().getWindow().setAttributes(layoutParams);
	}

	/**
	 * タッチパネルから指がタッチされた時に呼び出される
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// nothing to do.
	}

	/**
	 * バーの位置(強度)が変化した時に呼び出される
	 * @param seekBar 操作対象のシークバーインスタンス
	 * @param progress バーの位置
	 * @param fromUser ユーザーによる操作の場合真
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		// Changes made from code are ignored, so setting the progress programmatically touches
		// neither the system nor the window brightness.
		if (fromUser) {
			Settings.System.putInt(dialog.getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, seekBar.getProgress());

			SettingFragment.SettingCallback callback = (SettingFragment.SettingCallback)dialog.getActivity();
			callback.onSettingChange(R.id.brightness_setting);

			// Dragging means manual brightness, so the auto view is shown unselected; the system
			// brightness mode itself is not written here.
			dialog.mCheckBox.setSelected(false);

			float curBrightnessValue = (float) seekBar.getProgress();
			// 0.0(消灯時)～1.0(最大)の間に設定
			// 0.0だと真っ暗なので、一応0.1以上になるようにしておく
			float backLightValue  = curBrightnessValue / 255.0f;
	        if(backLightValue < 0.1f) {
	            backLightValue = 0.1f;
	        }

	        WindowManager.LayoutParams layoutParams = dialog.getActivity().getWindow().getAttributes();
			layoutParams.screenBrightness = backLightValue;
			dialog.getActivity().getWindow().setAttributes(layoutParams);
		}
	}

}
