/*
 * Listens for package install and removal broadcasts, and for most of them only logs. When a
 * removal is part of a replacement and keeps data, it sets a preference flag, registers itself as
 * launcher on the model cache and runs a user auth key request on the loader thread, with the
 * cache as callback. onDataUpdated parses a key=value response and, on Result OK, encrypts the
 * current timestamp and the account id, stores the encrypted id and sends both values as push user
 * properties. Every other callback is empty.
 */
package jp.co.ixvano.ebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jp.co.ixvano.ebook.api.UserAuthKeyRequest;
import jp.co.ixvano.ebook.util.DebugLog;

public class UpdateAppReceiver extends BroadcastReceiver implements ResultCallback {

	private static final String TAG = UpdateAppReceiver.class.getSimpleName();

	private Context context = null;
	private EbookModel cache = null;

	@Override
	public void onReceive(Context context, Intent intent) {

		this.context = context;
		
		// A fresh install is PACKAGE_ADDED without EXTRA_REPLACING; each branch reads getExtras
		// without a null check.
		if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())
				&& !intent.getExtras().getBoolean(Intent.EXTRA_REPLACING)) {
			DebugLog.verbose(TAG, "インストール");
		}

		if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
			if (intent.getExtras().getBoolean(Intent.EXTRA_DATA_REMOVED)
					&& intent.getExtras().getBoolean(Intent.EXTRA_REPLACING)) {
				DebugLog.verbose(TAG, "アップデートのアンインストール");
			}
			// PACKAGE_REMOVED with EXTRA_REPLACING and data kept is the removal half of an app
			// update, so the auth request runs on each update.
			if (!intent.getExtras().getBoolean(Intent.EXTRA_DATA_REMOVED)
					&& intent.getExtras().getBoolean(Intent.EXTRA_REPLACING)) {
				PreferenceStore.putString("updateAccountIdFlg", "365");

				// キャッシュ取得
				cache = ((EbookApplication) context.getApplicationContext()).getCache();
				cache.setLauncher(this);

				// ユーザ認証要求
				UserAuthKeyRequest request = new UserAuthKeyRequest(context.getApplicationContext(), false);
				HashMap pars = new HashMap();

				request.setParams(pars);
				request.setCallback(cache);
				EbookModel.runOnLoaderThread(request);
				DebugLog.verbose(TAG, "更新");
			}
		}

		if (Intent.ACTION_PACKAGE_FULLY_REMOVED.equals(intent.getAction())) {
			DebugLog.verbose(TAG, "アンインストール");
		}
	}

	@Override
	public void onBookLoaded(ContentItem item, boolean selectable, boolean isRefresh) {

	}

	@Override
	public void onCountChanged(int restCount) {

	}

	@Override
	public void onDataUpdated(Map data) {

		DebugLog.verbose(TAG,"onGetUserAuthkeySuccess");
			if (data != null && data.containsKey("response_body")) {

				try {
				
					String responseBody = (String) data.get("response_body");
	
					if (responseBody != null) {
						
						String tmp;
						Map mapReceived = new HashMap();
						// Splits on runs of CR and LF, so blank lines between entries vanish. Each
						// line splits at its first '=', so "k=a=b" maps k to "a=b". A line with no
						// '=' makes substring(0, -1) throw, and the catch below logs it.
						String[] resParam = responseBody.split("[\\r\\n]+");
						
						for (int i = 0; i < resParam.length; i++) {
							tmp = resParam[i];
							int indexEqual = tmp.indexOf("=");
							mapReceived.put(tmp.substring(0, indexEqual), tmp.substring(indexEqual + 1, tmp.length()));
						}
						
						// A response without a Result key gives null here, so equals throws and
						// control also ends in the catch.
						String Result = (String) mapReceived.get("Result");
						
						if (Result.equals("OK")) {
							
							String AccountID = (String) mapReceived.get("acct_id");
							
							SimpleDateFormat dateFormat = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							String dateNow = dateFormat.format(new Date(
									System.currentTimeMillis()));
							String strSecurityStr = AppConstants.PROPERTY_CIPHER_KEY;
							// The current time, formatted as yyyy-MM-dd HH:mm:ss, is encrypted
							// with the same key as the account id and later sent as the group 1
							// property.
							String deviceId = SessionCrypto.encryptAesCbcRandomIv(strSecurityStr, dateNow);
							String strAccountID = SessionCrypto.encryptAesCbcRandomIv(strSecurityStr, AccountID);
							// A null or empty ciphertext for either value throws instead, so
							// nothing is stored or sent and only a debug log records it.
							if(strAccountID != null && strAccountID.length() > 0 && deviceId != null && deviceId.length() > 0) {
								// 暗号化したアカウントIDをプリファレンスに保存
								PreferenceStore.putString("AccountID", strAccountID);
	
								biz.quataren.push.android.sdk.QuataRenPush atp = biz.quataren.push.android.sdk.QuataRenPush.sharedInstance();
								atp.setUserPropertyWithGroup(deviceId, 1);
								atp.setUserPropertyWithGroup(strAccountID, 2);
								atp.synchronizeUserProperties();
								DebugLog.verbose(TAG,
										"quataRenPush.synchronizeUserProperties():" + "[" + deviceId + "]"
										+ "[" + strAccountID + "]");
							}
							else {
								throw new Exception("quataRenPush.synchronizeUserProperties():" + "[" + deviceId + "]"
										+ "[" + strAccountID + "]");
							}
						}
					}
				} catch (Exception e) {
					DebugLog.debug(TAG,"onGetUserAuthkeySuccess:" + android.util.Log.getStackTraceString(e));
				}
			}

	}

	@Override
	public void onError(int errorCode) {

	}

	@Override
	public void onListLoaded(ArrayList items) {

	}

	@Override
	public void onItemSelected(long itemId) {

	}

	@Override
	public void onProgress(int progress) {

	}

	@Override
	public void onHide() {

	}

	@Override
	public void onVisibilityChanged(boolean visible, int themeColor) {
	}

	@Override
	public void onLoadStarted() {
	}

	@Override
	public void onItemOpened(long itemId, String version, boolean forReading) {
	}

	@Override
	public void onMenuOpened() {
	}

	@Override
	public void onNavigated() {
	}

	@Override
	public void onStatusChanged(int totalLength, int value, boolean indet) {
	}

	@Override
	public void onOpened() {
	}

	@Override
	public void onMapLoaded(Map map) {
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onServerResult(int errorCode, int statusCode, Object listener, boolean isAuto) {
	}
}
