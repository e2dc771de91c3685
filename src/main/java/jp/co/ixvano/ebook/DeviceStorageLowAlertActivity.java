/*
 * Shows a low-storage error dialog as soon as the activity is created and sends a local APP_FINISH
 * broadcast when it is destroyed. onCreate builds the dialog through createErrorDialog, whose
 * title, message and OK button text are fixed string resources, and shows it under the tag
 * warning_dialog. createErrorDialog only fills a CustomDialog's argument bundle; how those
 * arguments are shown is up to CustomDialog.
 */
package jp.co.ixvano.ebook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import jp.co.ixvano.ebook.fragments.common.CustomDialog;
import jp.co.ixvano.ebook.util.DebugLog;

/**
 * 端末ストレージ不足の警告ダイアログを表示するアクティビティクラス<br>
 */
/**
 * Activity class that shows the low device storage warning dialog
 *
 */
public class DeviceStorageLowAlertActivity extends FragmentActivity {

    private final String tag = DeviceStorageLowAlertActivity.class.getSimpleName();

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// フラグメント管理システムから警告ダイアログを表示させる
		// To display a warning dialog from fragment management system
		final FragmentManager fragmentManager = getSupportFragmentManager();
		if (fragmentManager != null) {
			// A dialog already added under the same tag, such as one the fragment manager restored
			// after the activity was recreated, is dismissed first so two warnings are not
			// stacked.
			final DialogFragment dialog = (DialogFragment) fragmentManager.findFragmentByTag("warning_dialog");
			if ((dialog != null) && dialog.isAdded()) {
				dialog.dismiss();
			}

			final CustomDialog customDialog = createErrorDialog(this,
                    21, null, -1, true);

			customDialog.show(fragmentManager, "warning_dialog");
		}
	}

    @Override
    protected void onDestroy() {
        DebugLog.verbose(tag,"[DEBUG5] onDestroy");

        // LocalBroadcastManager delivers APP_FINISH only to receivers registered through it inside
        // this app's process.
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("jp.co.ixvano.ebook.APP_FINISH");
        LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(broadcastIntent);
        finish();
        super.onDestroy();
        System.gc();
    }

    /**
	 * エラーダイアログを作成<br>
	 *
	 * @param context
	 *            コンテキスト<br>
	 */
    /**
     * Creating error dialog
     *
     * @param context context
     */
	protected static CustomDialog createErrorDialog(final Context context, int errorNo, final String errorMessage, final int requestCode, boolean left) {
		
		// アラートダイアログボックスの配置
		// Placement of alert dialog box
		final CustomDialog dialog = new CustomDialog();
		// 引数を設定
		// configure arguments
		final Bundle args = new Bundle();
		args.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, R.string.error);
		args.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, R.string.error_low_storage);
		args.putInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, R.string.ok);
		// Request code trace: when left is true and the message is null, as in onCreate, the
		// bundle holds 999; a non-null message then replaces that with requestCode when it is
		// above zero, or with 900 otherwise.
		if (left) {
			args.putInt(ExtraKeys.CUSTOM_DIALOG_REQUESTCODE, 999);
            DebugLog.verbose("DeviceStorageLowAlertActivity","[DEBUG5] _createErrorDialog finish");

        }
		if (errorMessage != null) {
			args.putString(ExtraKeys.DIALOG_EXTRA_TEXT, errorMessage);
			if (requestCode > 0) {
				args.putInt(ExtraKeys.CUSTOM_DIALOG_REQUESTCODE, requestCode);
			} else {
				args.putInt(ExtraKeys.CUSTOM_DIALOG_REQUESTCODE, 900);
			}
		}
		dialog.setArguments(args);
		return dialog;
	}
}
