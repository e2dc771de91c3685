/*
 * Shows the installed app's version on a settings screen and runs an on-demand check for a newer
 * version. onCreate reads the version from the package manager. A button click shows a progress
 * dialog and hands a VersionCheckTask to EbookModel.runOnDecoderThread. The result comes back as a
 * Message held in the application's EbookModel cache. showPendingResult consumes it on resume, or
 * when AppInfoHandler receives APPINFO_VERSION_PROCESS, and handleVersionCheckMessage turns it
 * into an up-to-date, update-needed or error dialog.
 */
package jp.co.ixvano.ebook.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import jp.co.ixvano.ebook.EBookNormalLauncher;
import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.EbookLauncher;
import jp.co.ixvano.ebook.EbookModel;
import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.fragments.common.CustomDialog;
import jp.co.ixvano.ebook.fragments.common.CustomInnerButtonDialog;
import jp.co.ixvano.ebook.fragments.common.ProgressDialog;
import jp.co.ixvano.ebook.fragments.common.ProgressDialog.ProgressListener;
import jp.co.ixvano.ebook.log.Logger;

public class AppInfoFragment extends Fragment implements android.view.View.OnClickListener, ProgressListener {

	private static final String TAG = AppInfoFragment.class.getSimpleName();

	/**
	 * Holds the fragment only weakly, so a message that arrives after the fragment is gone is
	 * dropped instead of keeping the fragment alive.
	 */
	Handler mHandler = new AppInfoHandler(this);
	/**
	 * Stays null if the package lookup fails; the version view then keeps the layout's own text.
	 */
	private String mVersionName = null;
	/**
	 * Stays -1 if the package lookup fails.
	 */
	int mVersionCode = -1;

	/**
	 * Set on click and cleared when a result dialog is added or the progress dialog is cancelled;
	 * while it is set, further clicks are ignored, so only one check runs at a time.
	 */
	boolean mOnCheck;
	/**
	 * The handler's "result is pending" code; the three constants below are the result kinds
	 * passed to handleVersionCheckMessage.
	 */
	private static final int APPINFO_VERSION_PROCESS = 100;
	private static final int APPINFO_VERSION_CHECK_OK = 0;
	private static final int APPINFO_VERSION_CHECK_NEED_UPDATE = 1;
	private static final int APPINFO_VERSION_CHECK_ERROR = 2;

	private static final String KEY_SERVER_URL = "appinfo.fragment.server_url";

	/**
	 * Server URL map from the last non-error result, read with the keys URL and URL2 in
	 * onActivityResult; it is null until such a result arrives.
	 */
	HashMap mServerUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restoring the map keeps the install button working if the fragment is recreated while
		// the update dialog is open.
		if (savedInstanceState != null) {
			mServerUrl = (HashMap) savedInstanceState.getSerializable(KEY_SERVER_URL);
		}

		// Runs before onCreateView, so mVersionName is ready when the view is built.
		checkCurrentApp();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.setting_app_info, null);
		Button button = (Button)layout.findViewById(R.id.appinfo_version_check);
		if(button != null){
			button.setOnClickListener(this);
		}

		TextView versionView = (TextView)layout.findViewById(R.id.appinfo_version);
		if (versionView != null) {
			if (mVersionName != null) {
				versionView.setText(mVersionName);
			}
		}

		return layout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final Activity activity = getActivity();
		// switch the action bar to the mode used by this screen
		if (activity.getClass().equals(EBookNormalLauncher.class)) {
			// The exact class match means a subclass of either launcher leaves the action bar mode
			// unchanged.
			EBookNormalLauncher normalLaucher = (EBookNormalLauncher)activity;
			normalLaucher.getLauncherActionBar().setMode(9);
		}
		else if (activity.getClass().equals(EbookLauncher.class)) {
			EbookLauncher laucher = (EbookLauncher)activity;
			laucher.getLauncherActionBar().setMode(9);

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Picks up a result that arrived while the fragment was not resumed.
		showPendingResult();
	}

	/** Shows the check's result that VersionCheckTask parked in the shared cache. */
	final void showPendingResult() {
		EbookApplication ebookApplication = (EbookApplication)getActivity().getApplication();
		EbookModel cache = ebookApplication.getCache();
		Message pendingMsg = cache.getPendingMessage();
		if (pendingMsg != null) {
			// Cleared before handling, so a result is shown once even if both onResume and the
			// handler reach this method.
			cache.setPendingMessage(null);

			// An error result carries an Integer code in obj (0 if absent), while other results
			// carry the server URL map there instead.
			int errorCode = 0;
			if (pendingMsg.what == APPINFO_VERSION_CHECK_ERROR) {
				if (pendingMsg.obj != null) {
					errorCode = (Integer)pendingMsg.obj;
				}
			} else {
				mServerUrl = (HashMap) pendingMsg.obj;
			}
			handleVersionCheckMessage(pendingMsg.what, errorCode);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(KEY_SERVER_URL, mServerUrl);
	}

	@Override
	public void onClick(View v) {
		if(!mOnCheck) {
			mOnCheck = true;
			Activity activity = getActivity();
			EbookApplication ebookApplication = (EbookApplication)getActivity().getApplication();
			EbookModel cache = ebookApplication.getCache();
			showProgressDialog();
			EbookModel.runOnDecoderThread(new VersionCheckTask(this,activity, cache));
		}
	}

	private void checkCurrentApp() {
		Activity activity = getActivity();
		PackageInfo packageInfo;
		try {
			packageInfo = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), PackageManager.GET_ACTIVITIES);
			mVersionCode = packageInfo.versionCode;
			mVersionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.logException(e);
		}
	}

	private void dismissProgressDialog () {
		FragmentManager fragMgr = getFragmentManager();
		if (fragMgr != null) {
			// Finds the dialog by tag rather than by a held reference, so it is still found after
			// the fragment is recreated.
			ProgressDialog mProgressDialog = (ProgressDialog)fragMgr.findFragmentByTag("progress_dialog");
			if (mProgressDialog != null) {
				FragmentTransaction ft = fragMgr.beginTransaction();
				ft.remove(mProgressDialog);
				// commitAllowingStateLoss lets this run after onSaveInstanceState, for example
				// when a result arrives while paused, without throwing IllegalStateException.
				ft.commitAllowingStateLoss();
			}
		}
	}

	private void showProgressDialog() {
		// Removes any earlier progress dialog first, so at most one exists under the tag.
		dismissProgressDialog();
		FragmentManager fragMgr = getFragmentManager();
		if (fragMgr != null) {
			ProgressDialog dialog = new ProgressDialog();
			// Uses the same name that showNeedUpdateDialog passes as TARGET_FRAGMENT.
			dialog.setProgressListener(this, "appinfo_fragment");
			Bundle args = new Bundle();
			args.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, R.string.in_contact);
			dialog.setArguments(args);

			FragmentTransaction ft = fragMgr.beginTransaction();
			ft.add(dialog, "progress_dialog");
			ft.commitAllowingStateLoss();
		}
	}

	@Override
	public void onProgressDismiss(DialogInterface dialog) {
	}

	@Override
	public void onProgressCancel(DialogInterface dialog) {
		// Unlocks the button so a new check can start; the queued task itself is not stopped here.
		mOnCheck = false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 119 is the request code given to the update dialog in showNeedUpdateDialog.
		case 119:
			int resId = data.getExtras().getInt(ExtraKeys.INNER_BUTTON);
			if (resId == R.id.custom_dialog_inner_button1) {
				if (mServerUrl != null) {
					// URL is tried first: if any installed activity can view it, it replaces URL2;
					// otherwise URL2 is opened, and nothing opens if URL2 is also null.
					String uri = (String) mServerUrl.get("URL");
					String uri_geo = (String) mServerUrl.get("URL2");
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(uri));
					List<ResolveInfo> activities = getActivity().getPackageManager().queryIntentActivities(intent, 0);
					if (activities != null && 0 < activities.size()){
						uri_geo = uri;
					}
					if (uri_geo != null) {
						EbookUtil.openBrowser(getActivity(), Uri.parse(uri_geo));
					}
				}
				break;
			}
			// other buttons fall through to the default handling
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	private void showVersionCheckDialog() {
		FragmentManager fragMgr = getFragmentManager();
		if (fragMgr != null) {
			CustomDialog dialog = new CustomDialog();
			Bundle args = new Bundle();
			args.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, R.string.dialog_version_up_not_needed);
			args.putInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, R.string.ok);
			dialog.setArguments(args);

			FragmentTransaction ft = fragMgr.beginTransaction();
			ft.add(dialog, "confirm_dialog");
			ft.commitAllowingStateLoss();
			mOnCheck = false;
		}
	}

	private void showNeedUpdateDialog() {
		FragmentManager fragMgr = getFragmentManager();
		if (fragMgr != null) {
			CustomInnerButtonDialog dialog = new CustomInnerButtonDialog();
			Bundle args = new Bundle();
			args.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, R.string.dialog_version_up_needed);
			args.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, R.string.dialog_version_up_description);
			args.putInt(ExtraKeys.INNER_BUTTON, R.string.dialog_version_up_install);
			args.putInt(ExtraKeys.INNER_BUTTON2, R.string.dialog_version_up_cancel);
			// This request code and the target name are what onActivityResult's case 119 relies on
			// to handle the install button.
			args.putInt(ExtraKeys.REQUESTCODE, 119);
			args.putString(ExtraKeys.TARGET_FRAGMENT, "appinfo_fragment");

			dialog.setArguments(args);

			FragmentTransaction ft = fragMgr.beginTransaction();
			ft.add(dialog, "upgrade_dialog");
			ft.commitAllowingStateLoss();
			mOnCheck = false;
		}
	}

	final void handleVersionCheckMessage(int what, int errorCode) {
		// The progress dialog is dismissed for every result; an unknown what value does only this.
		dismissProgressDialog();
		switch(what) {
		case APPINFO_VERSION_CHECK_OK:
			//バージョンチェックで問題なし
			showVersionCheckDialog();
			break;
		case APPINFO_VERSION_CHECK_NEED_UPDATE:
			//バージョンアップ必要
			showNeedUpdateDialog();
			break;
		case APPINFO_VERSION_CHECK_ERROR: {
			//エラー
			mOnCheck =false;
			// errorCode is 0 here when the error result carried no code.
			CustomDialog dialog = EbookUtil.createErrorDialog(getActivity(), errorCode, null, -1, false);
			FragmentManager fm = getFragmentManager();
			if (fm != null) {
				FragmentTransaction ft = fm.beginTransaction();
				ft.add(dialog, "error_dialog");
				ft.commitAllowingStateLoss();
			}
			break;
		}
		}
	}

	private static class AppInfoHandler extends Handler {
		private final WeakReference mParent;

		AppInfoHandler(AppInfoFragment parent) {
			mParent = new WeakReference(parent);
		}

		@Override
		public void handleMessage(Message msg) {
			AppInfoFragment fragment = (AppInfoFragment)mParent.get();
			// Also drops the message when the fragment is detached, since showPendingResult needs
			// the activity.
			if(fragment == null || fragment.getActivity() == null) {
				return;
			}
			// Only APPINFO_VERSION_PROCESS is handled: the check's result is the message that
			// VersionCheckTask parked in the shared cache.
			if(msg.what == APPINFO_VERSION_PROCESS) {
				fragment.showPendingResult();
			}
		}
	}
}
