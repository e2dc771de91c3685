/*
 * Turns JavaScript alerts from the login WebView into login results or proxy maintenance notices.
 * LoginWebViewClient injects alerts whose message is the page's outer HTML, so the message here is
 * page markup. On the end URL, or on the http form of tocken, it packs the cookie's session value
 * and the page's user_no input into a Result/SessionID/UserNo text for the LoginResultHandler. On
 * a login-URL page whose body is the fixed maintenance text, it calls the ProxyMaintenanceListener
 * instead.
 */
package jp.co.ixvano.ebook.login;

import jp.co.ixvano.ebook.O;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.StringReader;

import jp.co.ixvano.ebook.log.Logger;
import jp.co.ixvano.ebook.util.DebugLog;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class LoginWebChromeClient extends WebChromeClient {
	private static final String TAG = LoginWebChromeClient.class.getSimpleName();
	
	private ProxyMaintenanceListener proxyListener;
	private LoginResultHandler resultHandler = null;
	private String pageHtml = null;

	private String endUrl = null;
	private boolean persistent = false;
	private String loginUrl = null;
	
	public LoginWebChromeClient(LoginResultHandler handler, String loginUrl, String endUrl, boolean persistent) {
		resultHandler = handler;
		this.endUrl = endUrl.substring(endUrl.indexOf("://") + 3);
		this.persistent = persistent;
		this.loginUrl = loginUrl.substring(loginUrl.indexOf("://") + 3);
	}

	public void setProxyListener(ProxyMaintenanceListener proxyListener) {
		this.proxyListener = proxyListener;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {

		// Returning true tells WebView this client handled the alert, so no dialog appears.
		boolean loginresult = true;

        DebugLog.verbose(TAG, "url: " + url);
        DebugLog.verbose(TAG, "endUrl: " + endUrl);        
        DebugLog.verbose(TAG, "mLoginUrl: " + loginUrl);
        
		if (url == null) {
            DebugLog.verbose(TAG, "onJsAlert1");
			result.confirm();
		} else {
			final O nt = new O();
			String tocken = nt.getFirstString();
			// The http form of tocken is also accepted as a completion URL in the branch below.
			String tocken1 = tocken.replaceAll("https://", "http://");

			// An alert from exactly the tocken URL is only logged and dismissed; no result is
			// produced.
			if(url.equals(tocken)) {
	            DebugLog.verbose(TAG, "onJsAlert0");
	            DebugLog.verbose(TAG, message);
				result.confirm();
			}
				

			else if (isEndUrl(url) || url.equals(tocken1)) {
				String cookie = CookieManager.getInstance().getCookie(url);
				
				StringBuilder response = new StringBuilder();
				try {
					pageHtml = message;
					// The substring starts at the last '=' and includes it, so "a=1; SID=xyz"
					// yields "=xyz" and the line "SessionID=xyz".
					String sessionId = cookie.substring(cookie.lastIndexOf("="), cookie.length());
					response.append("Result=OK\n");
					response.append("SessionID").append(sessionId).append("\n");
					// Null when no user_no input is found, which appends "UserNo=null".
					String userNo = this.extractUserNo(pageHtml);
					response.append("UserNo=").append(userNo);
					resultHandler.handleResult(response.toString(), persistent);
				} finally {

					// Confirming in finally dismisses the alert even if building the result
					// throws.
					result.confirm();
				}
			} else {
				// Only login-URL pages are checked for the maintenance body; pages without both
				// body tags fall through to the default handling.
				if (url.contains(loginUrl)) {
					// <body> タグに囲まれた内容がメンテナンス文言と一致する場合はProxyメンテナンス処理を行う。
		           	int startIndex = message.indexOf("<body>");
		           	int endIndex = message.indexOf("</body>");
		
		           	if (startIndex >= 0 && endIndex >= 0) {
		           		// bodyタグの長さ ("<body>".length()) 6 を加算する。
			           	startIndex += 6;

		        		try {
			           		// Line breaks and <br> tags are removed so the comparison does not
			           		// depend on how the server wraps the text.
			           		String bodyString = message.substring(startIndex, endIndex).replace("<br />", "").replace("<br>", "").replace("\r", "").replace("\n", "");
			        		String maintenanceString = "現在ご利用いただけません。しばらくたってからもう一度やりなおしてください。ご迷惑をおかけいたしますが、何卒ご理解いただきますよう、よろしくお願い申し上げます。";

		        			if (bodyString.equals(maintenanceString)) {
		    	    			if (proxyListener != null) {
		    	    				proxyListener.onProxyMaintenance();
		    	    			}
		        			}
		        		} finally {
			            	DebugLog.verbose(TAG, "onJsAlert2");
			    			result.confirm();
		        		}
		        		
		        		return loginresult;
		           	}
				}
	        	DebugLog.verbose(TAG, "onJsAlert3");
				// The default WebChromeClient returns false, letting WebView show its own alert
				// dialog.
				loginresult = super.onJsAlert(view, url, message, result);
			}
		}
		return loginresult;
	}

	/**
	 * Matches by prefix after the scheme, so extra path or query after the end URL still counts;
	 * URLs with no "://" never match.
	 */
	private boolean isEndUrl(String url) {
		int schemeEnd = url.indexOf("://");
		if (schemeEnd < 0) {
			return false;
		}
		return url.substring(schemeEnd + 3).startsWith(endUrl);
	}

	/**
	 * レスポンスのHTMLからユーザ番号を抽出します。
	 * 
	 * @param htmlSrc レスポンスのHTML文字列
	 * @return ユーザ番号(見つからない場合はnull)
	 */
	private String extractUserNo(String htmlSrc) {
		String userNo = null;

		try {
			// Any parser error is logged and yields null, because finding user_no breaks out of
			// the loop at once.
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(new StringReader(htmlSrc));
			int eventType = xpp.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (xpp.getName().equals("input")) {
						int attrCount = xpp.getAttributeCount();

						String nameValue = null;
						String valueValue = null;
						for (int i = 0; i < attrCount; i++) {
							if (xpp.getAttributeName(i).equals("name")) {
								nameValue = xpp.getAttributeValue(i);
							} else if (xpp.getAttributeName(i).equals("value")) {
								valueValue = xpp.getAttributeValue(i);
							}
						}

						// The first input named user_no wins; its value is null if it has no value
						// attribute.
						if ("user_no".equals(nameValue)) {
							userNo = valueValue;
							break;
						}
					}
				}

				eventType = xpp.next();
			}
		} catch (Exception e) {
			Logger.logException(e);
		}

		return userNo;
	}
}
