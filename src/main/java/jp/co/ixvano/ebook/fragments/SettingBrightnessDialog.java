/*
 * Shows a brightness slider and an automatic-mode toggle, seeded from the system settings
 * SCREEN_BRIGHTNESS (0-255) and SCREEN_BRIGHTNESS_MODE. onCreateView reads both settings, wires
 * the toggle, slider and two buttons to listener classes that receive this dialog, and records the
 * first brightness read in mBrightnessDefault, which survives recreation through the saved bundle.
 * onResume reads the settings again, sets the activity window brightness in manual mode and syncs
 * the views, so the views from onCreateView must already exist. cancelAction writes the held mode
 * and brightness back to the system settings, sets the window brightness to match, and notifies
 * the activity through SettingCallback.
 */
package jp.co.ixvano.ebook.fragments;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;

import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.fragments.SettingFragment.SettingCallback;
import jp.co.ixvano.ebook.log.Logger;
import jp.co.ixvano.ebook.util.DebugLog;

/**
* 手動設定スライダダイアログ
*/
public class SettingBrightnessDialog extends DialogFragment {

	 
	/** Logger */
	private static final String TAG = SettingBrightnessDialog.class.getSimpleName();
	
	/** デフォルト値保持KEY */
	private static final String KEY_DEFAULT_BRIGHTNESS = "brightness.fragment.default";
	
	/** SeekBar */
	SeekBar mSeekBar;

	/** 自動チェックBox。 */
	ViewGroup mCheckBox;

	/** 明るさ数値 */
	private int mBrightness;
	
	/** 明るさ保存状態数値 */
	private int mBrightnessDefault = -1;
	
	/** 自動ボタンチェック状態 */
	private boolean mIsAutomatic;
	
	/** 実明度 */
	private float original_scale = 0;

	/** ボタンリスナー */
	private View.OnClickListener mButtonListener = new BrightnessDialogClickListener(this);
	
	/** CheckBoxリスナー */
	private View.OnClickListener mCheckedChangeListener = new BrightnessAutoToggleListener(this);
	
	/** SeekBarリスナー */
	private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new BrightnessSeekBarListener(this);
	
	/**
	 * 再開処理 .
	 */
	@Override
	public void onResume() {

		// Any failure, such as a missing setting (Settings.SettingNotFoundException), is logged
		// and the remaining steps are skipped; super.onResume below still runs.
		try {

			ContentResolver cResolver = this.getActivity().getContentResolver();
			
			// 明るさの数値を取得
			mBrightness = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS);
			
			// 自動ボタンのチェックを取得
			int mode = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE);
			mIsAutomatic = mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;

			// 一度ウィンドウ属性を取得
			WindowManager.LayoutParams attributes = getActivity().getWindow().getAttributes();
			// The system value (0-255) is divided by 255 to give the window's brightness fraction.
			// For example, 204 gives 0.8, and 20 gives 0.08, which the next check raises to 0.1.
			this.original_scale = (float) (mBrightness / 255.0);

			/* 画面を暗くし過ぎるとタッチを受け付けなくなる為 */
			/* 適正な明るさを保つため最小値を設定           */
			if (original_scale < 0.1f) {
				original_scale = 0.1f;
			}

			// バックライト 自動の場合、ウィンドウ属性を変更しない
			if (!mIsAutomatic) {
				// ウィンドウ属性を設定
				attributes.screenBrightness = original_scale;
			}

			// ウィンドウ属性を変更
			getActivity().getWindow().setAttributes(attributes);
			
            // The slider takes the raw 0-255 setting, not the scaled window value; mSeekBar and
            // mCheckBox are assigned in onCreateView, which the fragment lifecycle runs before
            // onResume.
            mSeekBar.setProgress(mBrightness);
            mCheckBox.setSelected(mIsAutomatic);
		 
		} catch (Exception e) {
			DebugLog.debug(TAG, "[DEBUG5] onResume Exception:"+e.toString());
			Logger.logException(e);
		}
		// This sits outside the try block, so it is called even when reading the settings fails.
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DebugLog.info(TAG, "CDD onCreate() bundle " + savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("InflateParams")
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DebugLog.info(TAG, "CDD onCreateView() bundle " + savedInstanceState);
		EbookUtil.setupFullscreenDialog(this.getDialog());

		View contents = inflater.inflate(R.layout.brightness_dialog, null);
		
	    // The value 128 remains the slider position when either settings lookup below throws.
	    mBrightness = 128;

		ContentResolver cResolver = this.getActivity().getContentResolver();
		try {
		    if (savedInstanceState != null) {
		        // This restores the value written by onSaveInstanceState; -1 means nothing was
		        // saved.
		        mBrightnessDefault = savedInstanceState.getInt(KEY_DEFAULT_BRIGHTNESS, -1);
		    }
		    
           mIsAutomatic = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
			// 明るさの数値を取得
			mBrightness = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS);
			// Only the first read fills the default, so after recreation the restored value is
			// kept. For example, if the dialog opened at 200 and the setting reads 50 when it is
			// recreated, the default stays 200.
			if (mBrightnessDefault < 0) {
			    mBrightnessDefault = mBrightness;
			}
		} catch (Settings.SettingNotFoundException e) {
			Logger.logException(e);
		}

		// 自動ボタン設定
        mCheckBox = (ViewGroup)contents.findViewById(R.id.check_automatic_brightness);
        mCheckBox.setSelected(mIsAutomatic);
        mCheckBox.setOnClickListener(mCheckedChangeListener);

        // SeekBar設定
        mSeekBar = (SeekBar)contents.findViewById(R.id.seekbar_brightness);
        mSeekBar.setProgress(mBrightness);
        mSeekBar.setOnSeekBarChangeListener(this.mSeekBarChangeListener);
        // In automatic mode the slider is disabled, because the system chooses the brightness.
        mSeekBar.setEnabled(!mIsAutomatic);
		// 各ボタンにリスナーを設定
		contents.findViewById(R.id.brightness_dialog_btn_cancel).setOnClickListener(mButtonListener);
		contents.findViewById(R.id.brightness_dialog_btn_set).setOnClickListener(mButtonListener);

		return contents;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // The default is saved so that onCreateView does not replace it with the current setting
	    // after recreation.
	    outState.putInt(KEY_DEFAULT_BRIGHTNESS, mBrightnessDefault);
	};
	
	@Override
	public void onCancel(DialogInterface dialog) {
	    // Dismissing the dialog by back or by touching outside it takes the same path as the
	    // cancel handling.
	    cancelAction();
	};
	
	/**
	 * 設定明るさを元に戻す.
	 */
	final void cancelAction() {
        // For example, 10 / 255 gives about 0.039, which the next line raises to 0.1.
        original_scale = (float) (mBrightness / 255.0);
          // 画面を暗くし過ぎるとタッチを受け付けなくなる為、適正な明るさを保つため最小値を設定
          original_scale = (original_scale < 0.1f) ? 0.1f : original_scale;
          // 設定値を変更
          Settings.System.putInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                  mIsAutomatic ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

          // The system setting receives the raw mBrightness; only the window value is held at the
          // 0.1 floor.
          Settings.System.putInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, mBrightness);
          
          // ウィンドウ属性を取得
          WindowManager.LayoutParams attributes = getActivity().getWindow().getAttributes();

          // A window brightness of -1 (BRIGHTNESS_OVERRIDE_NONE) lets the window follow the
          // system's automatic brightness instead of a fixed value.
          if (mIsAutomatic) {// 自動の場合
              // ウィンドウ属性を変更
              attributes.screenBrightness = -1;
          } else {// 手動の場合
              // ウィンドウ属性を変更
              attributes.screenBrightness = original_scale;
          }

          // ウィンドウ属性を変更
          getActivity().getWindow().setAttributes(attributes);
          // コールバック
          ((SettingCallback)getActivity()).onSettingChange(R.id.brightness_setting);

	}

}
