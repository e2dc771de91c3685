/*
 * Drives the login WebView: it watches each load, keeps the view hidden behind the activity's
 * overlay until a page should show, and reports progress to a LoginListener. onPageStarted stops
 * any URL not on the allowed list and opens it in an external app, and calls startLogin on two
 * fixed login paths. onPageFinished sorts the finished URL by type. On the end URL or login API
 * URL it injects an alert carrying the page HTML for LoginWebChromeClient to read. On maintenance
 * and host pages it ends the login and reveals the view. The flags below are shared across
 * callbacks and change with each load, so callback order affects what is shown.
 */
package jp.co.ixvano.ebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import jp.co.ixvano.ebook.EBookNormalLauncher;
import jp.co.ixvano.ebook.EbookLauncher;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.api.ApiUrls;
import jp.co.ixvano.ebook.util.DebugLog;

public class LoginWebViewClient extends WebViewClient {
	private static final String TAG = LoginWebViewClient.class.getSimpleName();
	/**
	 * Compared as substrings of the whole URL, not against the parsed host.
	 */
	private static final List allowedHosts = Arrays.asList(new String[] {"store.example", "account.example", "idp.example"});
	
	private String endUrl = null;
	private String loginUrl = null;
	private String loginApiUrl = null;
	private Activity activity = null;
	private LoginListener loginListener;
	private boolean showDialog = false;
	private boolean historyCleared = false;
	/**
	 * When false the WebView stays hidden until a page is revealed, and showDialog starts false so
	 * no startLogin or endLogin is sent.
	 */
	private boolean visible = true;
	/**
	 * Set once a page has been revealed; later loads then no longer hide the view or raise the
	 * overlay.
	 */
	private boolean contentShown = false;
	/**
	 * Set when an error or unexpected page is shown; the next load hides the view again and
	 * restores visible and showDialog.
	 */
	private boolean errorShown = false;
	// エラー発生後はページを表示しない。
	private boolean errorOccurred = false;
	
	/**
	 * 認証完了時のURL比較判定条件<br>
	 * URLのスキーマ分を取り除く。<br>
	 */
	public LoginWebViewClient(Activity act, String loginUrl, String endUrl) {
		activity = act;
		// Scheme prefixes are stripped from all three URLs so matching ignores http versus https.
		this.loginUrl = loginUrl.substring(loginUrl.indexOf("://") + 3);
		this.endUrl = endUrl.substring(endUrl.indexOf("://") + 3);
		this.showDialog = true;
		// Built from app resources, so a non-null activity is required here.
		loginApiUrl = ApiUrls.buildUrl(activity.getApplicationContext(), R.string.api_user_login);
		loginApiUrl = loginApiUrl.substring(loginApiUrl.indexOf("://") + 3);
	}

	/**
	 * 認証完了時のURL比較判定条件<br>
	 * URLのスキーマ分を取り除く。<br>
	 */
	public LoginWebViewClient(Activity act, String loginUrl, String endUrl, boolean visible) {
		// Differs from the first constructor only in taking visible; showDialog stays false for
		// hidden clients until an error path sets it.
		activity = act;
		this.loginUrl = loginUrl.substring(loginUrl.indexOf("://") + 3);
		this.endUrl = endUrl.substring(endUrl.indexOf("://") + 3);
		this.visible = visible;
		if (visible) {
			this.showDialog = true;
		}
		loginApiUrl = ApiUrls.buildUrl(activity.getApplicationContext(), R.string.api_user_login);
		loginApiUrl = loginApiUrl.substring(loginApiUrl.indexOf("://") + 3);
	}

	/**
	 * ログイン処理のリスナを設定します。
	 * 
	 * @param loginListener
	 */
	public void setLoginListener(LoginListener loginListener) {
		this.loginListener = loginListener;
	}
	
	/**
	 * 画面表示の際の処理をオーバーライド
	 * プログレスダイアログ表示のため
	 */
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		DebugLog.info(TAG, "QWM onPageStarted() url " + url);
		super.onPageStarted(view, url, favicon);
		
		// After a negative WebView error every later load is stopped, so the error state on screen
		// stays.
		if (errorOccurred) {
			// エラーページの場合は表示しないように。
			view.stopLoading();
			
		} else {
			
			if (activity != null) {
				// Background loads stay hidden until some page has been revealed.
				if (!contentShown && !visible) {
					view.setVisibility(View.INVISIBLE);
				}
				
				// Exact class comparison, so subclasses of these launchers get no overlay updates.
				if (activity.getClass().equals(EBookNormalLauncher.class)) {
					((EBookNormalLauncher)activity).setOverlayVisible(!contentShown);
				} else if (activity.getClass().equals(EbookLauncher.class)) {
					((EbookLauncher)activity).setOverlayVisible(!contentShown);
				}

				if (errorShown) {
					// エラーを表示していた場合で、引き続きロードが続いている場合はWebViewを非表示にします。
					view.setVisibility(View.INVISIBLE);
					if (activity.getClass().equals(EBookNormalLauncher.class)) {
						((EBookNormalLauncher)activity).setOverlayVisible(true);
					} else if (activity.getClass().equals(EbookLauncher.class)) {
						((EbookLauncher)activity).setOverlayVisible(true);
					}
				}
			}

			// startLogin fires on every start of these paths, so a listener may receive it more
			// than once.
			if ((url.contains("idp.example/auth/cgi/anidlogin") || url.contains("idp.example/auth/cgi/idauth")) && showDialog) {
				if(loginListener != null) {
		        	DebugLog.verbose(TAG, "onPageStarted startLogin" );
					loginListener.startLogin();
				}
			}

			// This restore runs after the startLogin check, so it affects only later loads, not
			// the current one.
			if (errorShown) {
				// エラーを表示していた場合で、引き続きロードが続いている場合は、
				// showDialog の設定を復元します。
				this.visible = true;
				this.showDialog = true;
			}

			boolean isAllowedPage = false;
			// A URL is allowed when it contains any listed host as a substring anywhere in it.
			for (Iterator iter = allowedHosts.iterator(); iter.hasNext();) {
				String host = (String) iter.next();
				if(url.contains(host)) {
					isAllowedPage = true;
					break;
				}
			}
			
			if (!isAllowedPage) {
				view.stopLoading();

				// 許可されていないホストのURLは外部のアプリで開く。
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				// An implicit ACTION_VIEW intent lets the system choose which app opens the URL.
				view.getContext().startActivity(intent);
			}
		}
	}
	/**
	 * 証明書エラーの場合は読み込みを中止します。
	 * 
	 * @param view
	 * @param handler
	 * @param error
	 */
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		super.onReceivedSslError(view, handler, error);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		DebugLog.info(TAG, "QWM onReceivedError() err " + errorCode + ": " + description);
		super.onReceivedError(view, errorCode, description, failingUrl);

		// Listeners get 15 for negative WebView codes and 0 for any other code, so every reported
		// error calls loginError.
		int convertedErrorCode = 0;

		// WebViewのエラーコードが負の値になります。
		if (errorCode < 0) {
			// 以降エラーページを表示しないようにします。
			this.errorOccurred = true;
			// With errorOccurred set above, stopping here and in later onPageStarted calls keeps
			// WebView's own error page from loading.
			view.stopLoading();

			// 表示状態を復元します。
			errorShown = true;
			visible = true;
			showDialog = true;
			view.setVisibility(View.VISIBLE);
			if (activity != null) {
				if (activity.getClass().equals(EBookNormalLauncher.class)) {
					((EBookNormalLauncher)activity).setOverlayVisible(false);
				} else if (activity.getClass().equals(EbookLauncher.class)) {
					((EbookLauncher)activity).setOverlayVisible(false);
				}
			}
			convertedErrorCode = 15;
		}

		if (loginListener != null) {
			loginListener.loginError(convertedErrorCode);
		}
	}

	/**
	 * 画面表示終了時の処理をオーバーライド
	 * プログレスダイアログを消し、認証完了を画面に返す
	 */
	@Override
	public void onPageFinished(WebView view, String url) {
		DebugLog.info(TAG, "QWM onPageFinished() url " + url);
		// Clears the back history once, on the first finished page on the idp host, so Back cannot
		// return to earlier pages.
		if(url.contains("idp.example") && historyCleared == false) {
			// ログイン画面に到達した時点で一度だけ履歴を消去する。
			view.clearHistory();
			historyCleared = true;
		}
		
		// Only the first matching branch runs, so the end URL, login API and maintenance checks
		// win over the broader host checks below.
		if (errorOccurred) {
			
			// エラーページの場合は表示しません。
			
		} else if(url.contains(endUrl)) {
			// The injected alert carries the whole page HTML to LoginWebChromeClient, which builds
			// the login result from it.
			DebugLog.info(TAG, "QWM onPageFinished() alert to finish");
			/// ログイン処理の完了
			view.loadUrl("javascript:alert( document.documentElement.outerHTML.toString());");
			
			// endLogin follows the same showDialog gate as startLogin.
			if (showDialog) {
				if(loginListener != null) {
		        	DebugLog.verbose(TAG, "onPageFinished endLogin3" );
					loginListener.endLogin();
				}
			}
			
		} else if (url.contains(loginApiUrl)) {
			// Proxyメンテナンスかどうかを確認する。
			DebugLog.info(TAG, "QWM onPageFinished() login api called and check for proxy maintenance");
			// The same alert lets LoginWebChromeClient compare the API response body with the
			// maintenance text.
			view.loadUrl("javascript:alert( document.documentElement.outerHTML.toString());");
			
		} else if (url.substring(url.indexOf("://") + 3).contains(
				EbookUtil.getMaintenanceHttpsUri(activity).getHost() + 
				EbookUtil.getMaintenanceHttpsUri(activity).getPath())) {
			/// メンテナンス処理の場合の処理
			DebugLog.info(TAG, "QWM onPageFinished() in maintenance");
			DebugLog.info(TAG, "QWM onPageFinished() mShowDialog : " + showDialog + ", mIsVisible : " + visible);
			DebugLog.info(TAG, "QWM onPageFinished() listener : " + loginListener + ", activity : " + activity);
			
			// Reached when the scheme-less URL contains the maintenance URI's host plus path;
			// loading stops and the listener gets the dialog type for code 401.
			view.stopLoading();
			
			if (showDialog) {
				if(loginListener != null) {
		        	DebugLog.verbose(TAG, "onPageFinished endLogin1" );
					loginListener.endLogin();
				}
			}
			if (activity != null) {
				// Only visible clients reveal the maintenance page; hidden ones leave it to the
				// listener's loginError.
				if (visible) {
					view.setVisibility(View.VISIBLE);
					contentShown = true;
					if (activity.getClass().equals(EBookNormalLauncher.class)) {
						((EBookNormalLauncher)activity).setOverlayVisible(!contentShown);
					} else if (activity.getClass().equals(EbookLauncher.class)) {
						((EbookLauncher)activity).setOverlayVisible(!contentShown);
					}
				}
			}
			// メンテナンスを受け取ったときは、メンテナンス処理
			if(loginListener != null) {
				loginListener.loginError(EbookUtil.getDialogTypeForCode(401));
			}
			
		} else if (url.contains("idp.example") ||
				url.contains("idp.example/authx/cgi/baseauth") ||
				url.contains("store.example/top") ||
				url.contains("account.example/oid/lg/login") ||
				url.contains("account.example/oid/authresp")) {

			DebugLog.info(TAG, "QWM onPageFinished() error occurs.");
			DebugLog.info(TAG, "QWM onPageFinished() mShowDialog : " + showDialog + ", mIsVisible : " + visible);
			DebugLog.info(TAG, "QWM onPageFinished() listener : " + loginListener + ", activity : " + activity);
			// A hidden client with no error shown switches to the visible, error-shown state only
			// on an active non-mobile network; no network or a mobile network leaves it hidden.
			if (activity != null && visible==false && errorShown == false) {
				NetworkInfo networkInfo = ((ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				boolean connected = networkInfo != null && networkInfo.getType() != ConnectivityManager.TYPE_MOBILE;
				if (connected) {
					// モバイル回線以外の場合は、エラー表示中として表示設定を復元します。
					errorShown = true;
					visible = true;
					showDialog = true;
				}
			}

			// ダイアログ表示中であればログイン処理の終了を通知し、
			// WebView の非表示状態を解除します。
			if (showDialog){
				DebugLog.verbose(TAG, "onPageFinished mShowDialog2" );
				if(loginListener != null) {
		        	DebugLog.verbose(TAG, "onPageFinished endLogin2" );
					loginListener.endLogin();
				}
			}

			if (activity != null) {

				// Other activity classes always reveal the page; for the launchers it is revealed
				// only when isSchemeString() is false.
				boolean flag = true;
				if (activity.getClass().equals(EBookNormalLauncher.class)) {
					flag = ((EbookLauncher)activity).isSchemeString() == false;
				} else if (activity.getClass().equals(EbookLauncher.class)) {
					flag = ((EbookLauncher)activity).isSchemeString() == false;
				}
				
				if (flag) {
					view.setVisibility(View.VISIBLE);
					contentShown = true;
					if (activity.getClass().equals(EBookNormalLauncher.class)) {
						((EBookNormalLauncher)activity).setOverlayVisible(!contentShown);
					} else if (activity.getClass().equals(EbookLauncher.class)) {
						((EbookLauncher)activity).setOverlayVisible(!contentShown);
					}
				}
			}
		} else if (url.contains(loginUrl)) {
			/// ログイン画面でのonPageFinished終了時
		} else {
			// For any other URL, a visible client reveals the page, while a hidden one reveals it
			// as an error and sets errorShown so the next load hides it again.
			DebugLog.info(TAG, "QWM onPageFinished() loading wierd page.");
			DebugLog.info(TAG, "QWM onPageFinished() activity : " + activity + ", mIsVisible : " + visible);
			if (activity != null) {
				if (visible) {
					view.setVisibility(View.VISIBLE);
					contentShown = true;
					if (activity.getClass().equals(EBookNormalLauncher.class)) {
						((EBookNormalLauncher)activity).setOverlayVisible(!contentShown);
					} else if (activity.getClass().equals(EbookLauncher.class)) {
						((EbookLauncher)activity).setOverlayVisible(!contentShown);
					}
				} else {
					// エラーを表示します。
					view.setVisibility(View.VISIBLE);
					errorShown = true;
					if (activity.getClass().equals(EBookNormalLauncher.class)) {
						((EBookNormalLauncher)activity).setOverlayVisible(false);
					} else if (activity.getClass().equals(EbookLauncher.class)) {
						((EbookLauncher)activity).setOverlayVisible(false);
					}
				}
			}
		}
	}
}
