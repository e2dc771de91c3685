/*
 * Deletes bookmarks on the server. execute adds the request URL and the decrypted user number to
 * the caller's parameter map, posts the map through RequestHelper, and turns the outcome into a
 * ServerResult. The reply text is checked for a "count=" field: a count of "0" makes execute
 * return null, and any other count or a null reply gives success. Thrown failures are logged and
 * become error results: a numeric code from a ResponseErrorException message, 403 or 408 from the
 * IOException handler, and 0 from every handler that only logs.
 */
package jp.co.ixvano.ebook.api;

import android.content.Context;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.util.Map;

import jp.co.ixvano.ebook.PreferenceStore;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.SessionCrypto;
import jp.co.ixvano.ebook.log.Logger;
import jp.co.ixvano.ebook.util.DebugLog;

import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * ［共通：ブックマーク削除］
 */
public class BookmarkDelete extends ServerTask {

	private final String tag = BookmarkDelete.class.getSimpleName();

	public BookmarkDelete(Context context) {
		super(context);
	}
	
	@Override
	public int getTitleResId() {
		return R.string.api_bookmark_delete;
	}

	@Override
	public ServerResult execute(ApiCallback callback, Map parameters) {
		String uri = ApiUrls.buildUrl(getContext(), getTitleResId());
		// The user number is kept encrypted under the "UserID" preference and is decrypted here
		// before it is sent.
		String user_no = SessionCrypto.decryptToken(context, PreferenceStore.getString("UserID", ""));
		// These keys are written into the caller's map, so the caller sees them after the call.
		parameters.put("uri", uri);
		parameters.put("user_no", user_no);
		
		String jsonData = null;
		
		try {
			jsonData = RequestHelper.postRequest(parameters, true, getContext());
			if (null != jsonData) {
				DebugLog.verbose(tag, " jsonData = " + jsonData);
				// The count is the text between "count=" (6 characters, hence +6) and the last
				// carriage return, e.g. "count=0\r\n" gives "0".
				int userIndex = jsonData.indexOf("count=");
				int lastReturnIndex = jsonData.lastIndexOf("\r");
				// If there is no "\r", lastIndexOf gives -1 and substring throws; the generic
				// Exception handler then returns error(0).
				if (jsonData.substring(userIndex + 6, lastReturnIndex).equals("0")) {
					// A zero count yields null, not an error result, so callers must handle a null
					// return.
					return null;
				}
			} else {
				DebugLog.verbose(tag, " jsonData is null");
			}
			
			return ServerResult.success();
		} catch (HttpHostConnectException e) {
			Logger.logException(e);
		} catch (SocketTimeoutException e) {
			Logger.logException(e);
		} catch (ClientProtocolException e) {
			Logger.logException(e);
		} catch (ParseException e) { 
			Logger.logException(e);
		} catch (InterruptedIOException e) {
			Logger.logException(e);
		} catch (IOException e) {
			Logger.logException(e);
			if (e instanceof ConnectTimeoutException) {
				return ServerResult.error(408);
			}
			return ServerResult.error(403);
		}catch(ResponseErrorException e) {
			Logger.logException(e);
			DebugLog.debug(tag, "ResponseErrorException at parseResponse. message : " + e.getMessage());
			// The exception message must hold a numeric status code for parseInt.
			return ServerResult.error(Integer.parseInt(e.getMessage()));
		} catch (Exception e) { 
			Logger.logException(e);
		}
		// Reached by the handlers that only log.
		return ServerResult.error(0);
	}
}
