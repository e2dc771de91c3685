/*
 * Asks the server for the latest app version for this package and compares it with the fragment's
 * mVersionCode. It stores the outcome as a pending Message on the EbookModel, then sends 100 to
 * the fragment's handler. A newer version yields what 1 with store info parsed into a map, the
 * current version yields what 0, and errors yield what 2 with a dialog type. mOnCheck is checked
 * before and after the request; if it is false, run returns without storing or sending anything.
 */
package jp.co.ixvano.ebook.fragments;

import android.content.Context;
import android.os.Message;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import jp.co.ixvano.ebook.EbookModel;
import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.api.ApiUrls;
import jp.co.ixvano.ebook.api.RequestHelper;
import jp.co.ixvano.ebook.api.ResponseErrorException;
import jp.co.ixvano.ebook.log.Logger;

import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * アプリのバージョンを照会するRunnable.
 * 
 */
class VersionCheckTask implements Runnable {
	final AppInfoFragment fragment;
	final Context context;
	final EbookModel callback;
	
	
	/**
	 * コンストラクタ.
	 * @param appInfoFragment appInfoFragment 
	 * @param context context
	 * @param mine 結果メッセージの送り先
	 */
	VersionCheckTask(AppInfoFragment appInfoFragment, Context context, EbookModel mine) {
		this.fragment = appInfoFragment;
		this.context = context;
		this.callback = mine;
	}
	
	@Override
	public void run() {
		String status = null;
		int rc = -1;
		// errorCode starts at 701 and keeps that value in the catch branches that skip
		// reassignment in airplane mode. Any value at or below 0 suppresses the error message at
		// the end.
		int errorCode = 701;
		try{
			// 参照途中でダイアログが終了された場合を考慮
			if(!fragment.mOnCheck){
				// do nothing.
				return;
			}
			
			Map r = null;
			String version = null;
			Map<String, String> params = new HashMap<String, String>();
			params.put("uri", ApiUrls.buildUrl(context, R.string.api_application_version));
			params.put("pkg_nm", fragment.getActivity().getPackageName());
			r = RequestHelper.postForResponseMap(params);
			// 参照途中でダイアログが終了された場合を考慮
			if(!fragment.mOnCheck){
				// do nothing.
				return;
			}
			
			if (null != r) {
				status =  (String) r.get("error_code");
				rc = Integer.parseInt(status);
				// Integer.parseInt("000") is 0, so "000" and "0" both take this path, while, for
				// example, "105" skips it and becomes errorCode 105.
				if(rc == Integer.parseInt("000") && r.containsKey("response_body")) { 
					version = (String) r.get("response_body");
					if(null != version){
						int newVer = Integer.valueOf(version);
						if(fragment.mVersionCode < newVer){
							// バージョンアップあり.
							Message msg = new Message();
							msg.what = 1;
							// 新しいバージョンがある場合、ストア情報を取得して渡す.
							r = EbookUtil.requestAppStoreInfo(context);
							String resBody = (String) r.get("response_body");
							if(null != resBody) {
								//「\r\n」or「\n」で分割し="で分割する
								Map<String, String> dat =  new HashMap<String, String>();
								// Runs of CR and LF separate lines, and each line splits at its
								// first "=": "price=0=free" gives key "price" and value "0=free".
								String[] tmp = resBody.split("[\\r\\n]+");
								for(int i=0; i < tmp.length; i++) {
									String line = tmp[i];
									String key = line.substring(0, line.indexOf("=")); 
									String val = line.substring(line.indexOf("=") + 1);
									dat.put(key, val);
								}
								msg.obj = dat;
							}
							// 遅延メッセージとして保持しておく
							callback.setPendingMessage(msg);
						}else{
							// 最新バージョンを使用中.
							Message msg = new Message();
							msg.what = 0;
							// 遅延メッセージとして保持しておく
							callback.setPendingMessage(msg);
						}
						// ダイアログを閉じる.
						fragment.mHandler.sendEmptyMessage(100);
						// This return skips the error block below, so a success sends only one
						// handler message.
						return;
					}
				}
				// When rc is 0 but the body is missing or null, errorCode becomes 0 and no error
				// message is sent.
				errorCode = rc;
			} else {			
				// 応答なしの場合はエラー通知しない.
				errorCode = -1;
			}
			
		} catch (HttpHostConnectException hce) {
			// These subclasses of IOException must stay above the InterruptedIOException and
			// IOException catches, as Java requires for a narrower catch.
			Logger.logException(hce);
			// 機内モードの場合は403ではなく701エラーとする.
			errorCode = EbookUtil.isAirplaneModeOn(context) ? 701 : 403;
		}catch (SocketTimeoutException ste) {
			Logger.logException(ste);
			// 機内モードの場合は408にしない.
			if(!EbookUtil.isAirplaneModeOn(context)) {
				// In airplane mode errorCode keeps its starting 701.
				errorCode = 408;
			}
		}catch (ClientProtocolException cpe) {
			Logger.logException(cpe);
			errorCode = 403;
		}catch(ParseException pe){
			Logger.logException(pe);
			errorCode = 403;
		}catch (InterruptedIOException iioe) {
			Logger.logException(iioe);
			// 機内モードの場合はエラーコードを変更しない.
			if(!EbookUtil.isAirplaneModeOn(context)) {
				errorCode = (iioe instanceof ConnectTimeoutException) ? 408 : 403;
			}
		}catch (IOException ioe) {
			Logger.logException(ioe);
			// 機内モードの場合はエラーコードを変更しない.
			if(!EbookUtil.isAirplaneModeOn(context)) {
				errorCode = (ioe instanceof ConnectTimeoutException) ? 408 : 403;
			}
		} catch (ResponseErrorException rce) {
			Logger.logException(rce);
			// The exception message must be a number, such as "500" giving 500.
			errorCode = Integer.parseInt(rce.getMessage());
		} catch (Exception e) {
			Logger.logException(e);
			errorCode = 403;
		} 
		if(errorCode > 0) {
			// エラー.
			Message msg = new Message();
			msg.what = 2;
			// A dialog type of -1 for the code is replaced by 8.
			msg.obj = EbookUtil.getDialogTypeForCode(errorCode) == -1 ? 8 : EbookUtil.getDialogTypeForCode(errorCode);
			// 遅延メッセージとして保持しておく
			callback.setPendingMessage(msg);
			// ダイアログを閉じる.
			fragment.mHandler.sendEmptyMessage(100);
		}
	}		
}
