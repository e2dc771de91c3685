/*
 * Reacts to the local broadcast sent after the download service binds. If a download is running,
 * it shows a warning dialog through the settings fragment's child fragment manager. If none is
 * running and the fragment's login mode is positive, it clears cookies, removes the stored user id
 * and restarts EbookActivity in a fresh task. Otherwise it switches the launcher to the
 * certification screen.
 */
package jp.co.ixvano.ebook.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import jp.co.ixvano.ebook.EBookNormalLauncher;
import jp.co.ixvano.ebook.EbookActivity;
import jp.co.ixvano.ebook.EbookLauncher;
import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.LauncherScreen;
import jp.co.ixvano.ebook.PreferenceStore;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.fragments.common.CustomDialog;
import jp.co.ixvano.ebook.util.DebugLog;

/**
 * LocalBroadcastにより DownloadServiceからの応答を受け取るレシーバ
 */
class CheckDownloadReceiver extends BroadcastReceiver {
	/** フラグメントへの参照 */
	final SettingFragment fragment;

	/**
	 * コンストラクタ
	 * @param fragment フラグメント
	 */
	CheckDownloadReceiver(SettingFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * DownloadServiceの状態に応じて適切な処理を呼び出す
	 */
	@Override
	public void onReceive(Context ctx, Intent intent) {
		String action = intent.getAction();
		// These action strings must match the ones DownloadServiceConnection sets.
		if ("Setting.check_download.exist".equals(action)) {
			FragmentManager fm = fragment.getChildFragmentManager();
			if (fm != null) {
				CustomDialog d = new CustomDialog();
				Bundle data = new Bundle();
				data.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, R.string.warning);
				data.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, R.string.error_cannot_login_while_downloading);
				data.putInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, R.string.ok);
				d.setArguments(data);
				d.show(fm, "warning_dialog");
			}
		} else if ("Setting.check_download.none".equals(action)) {
            EbookLauncher activity = (EbookLauncher)fragment.getActivity();
            // The fragment may be detached by the time the broadcast arrives; a null activity
            // skips all work.
            if (activity != null) {
    			DebugLog.verbose(SettingFragment.TAG, "CheckDownloadReceiver onReceive"); 
            	if (fragment.mLoginMode > 0) {
            		activity.clearCookies();
            		PreferenceStore.removeLogged("UserID");

            		Intent to = new Intent(activity, EbookActivity.class);
					// NEW_TASK with CLEAR_TASK clears the existing task, so the launcher is not
					// left on the back stack.
					to.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					activity.startActivity(to);
            	} else {
            		Bundle data = new Bundle();
            		data.putBoolean(ExtraKeys.DOCOMO_ID_FLG, true);
					// Exact class comparison picks EBookNormalLauncher or EbookLauncher, so a
					// subclass of either matches neither branch and nothing happens.
					if (activity.getClass().equals(EBookNormalLauncher.class)) {
						((EBookNormalLauncher)activity).changeState(LauncherScreen.CERTIFICATION, data);
					} else if (activity.getClass().equals(EbookLauncher.class)) {
						activity.changeState(LauncherScreen.CERTIFICATION, data);
					}

            	}
            }
		}
	}
}
