/*
 * Posts to the not-purchased-multi endpoint and reads the JSON reply here rather than through the
 * shared response parser. The endpoint URL goes into the caller's map under "uri" and the map is
 * posted. A Result of "NG" becomes error 400; otherwise the datalist array is returned as a JSON
 * string under "datalist". Network and parse failures are logged with debug traces and mostly end
 * as error 0, while I/O failures not caught earlier are reported as 403.
 */
package jp.co.ixvano.ebook.api;

import android.content.Context;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.log.Logger;
import jp.co.ixvano.ebook.util.DebugLog;

import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONArray;
import org.json.JSONObject;

public class NotPurchasedMultiRequest extends ServerTask {
	private final static String TAG = NotPurchasedMultiRequest.class.getSimpleName();
	public NotPurchasedMultiRequest(Context context) {
		super(context);
	}
	@Override
	public int getTitleResId() {
		return R.string.api_get_not_purchased_multi;
	}
    @Override
    public ServerResult execute(ApiCallback callback, Map<String, String> request) {
    	String uri = ApiUrls.buildUrl(getContext(), getTitleResId());
    	// The caller's whole request map is written to the debug log before "uri" is added to it.
    	DebugLog.verbose(TAG, "[DEBUG2] ServerResult uri:" + uri + " request:" + request);
        request.put("uri", uri);
        try {
            // Called with false for the second flag, unlike the other requests here, which pass
            // true.
            String response = RequestHelper.postRequest(request, false, getContext());
            /**
             * レスポンスはJSONで返却されるため、ここで結果を判定する
             */
            JSONObject json = new JSONObject(response);
            // Only the exact string "NG" is an error; any other Result value, e.g. "OK", goes on
            // to read datalist. A missing Result or datalist key, or a datalist that is not a JSON
            // array, throws JSONException, which the final catch maps to error(0).
            if ("NG".equals(json.getString("Result"))) {
                // NGの場合
            	DebugLog.verbose(TAG, "[DEBUG2] ServerResult NG");
                // Throwing inside the try sends NG through the ResponseErrorException catch below,
                // which yields error(400).
                throw new ResponseErrorException(String.valueOf(400));
            } else {
            	DebugLog.verbose(TAG, "[DEBUG2] ServerResult OK");
                // OKの場合
                JSONArray dataList = new JSONArray(json.getString("datalist"));
                Map<String, String> responseMap = new HashMap<>();
                // Parsing and then re-serializing checks that datalist is an array before it is
                // returned as text.
                responseMap.put("datalist", dataList.toString());
                return ServerResult.successWith(responseMap);
            }
        } catch (HttpHostConnectException e) {
        	DebugLog.debug(TAG, "[DEBUG2] HttpHostConnectException:" + e.getMessage());
            Logger.logException(e);
        } catch (SocketTimeoutException e) {
        	DebugLog.debug(TAG, "[DEBUG2] SocketTimeoutException:" + e.getMessage());
			// Timeouts log only the URL, not the exception, and fall through to error(0).
			Logger.logMessage( uri);
        } catch (ClientProtocolException e) {
        	DebugLog.debug(TAG, "[DEBUG2] ClientProtocolException:" + e.getMessage());
            Logger.logException(e);
        } catch (ParseException e) {
        	DebugLog.debug(TAG, "[DEBUG2] ParseException:" + e.getMessage());
            Logger.logException(e);
        } catch (InterruptedIOException e) {
        	DebugLog.debug(TAG, "[DEBUG2] InterruptedIOException:" + e.getMessage());
            Logger.logException(e);
        } catch (IOException e) {
        	DebugLog.debug(TAG, "[DEBUG2] IOException:" + e.getMessage());
            Logger.logException(e);
            if (e instanceof ConnectTimeoutException) {
                return ServerResult.error(408);
            } else {
                return ServerResult.error(403);
            }
        } catch (ResponseErrorException e) {
        	DebugLog.debug(TAG, "[DEBUG2] ResponseErrorException:" + e.getMessage());
            return ServerResult.error(Integer.parseInt(e.getMessage()));
        } catch (Exception e) {
        	DebugLog.debug(TAG, "[DEBUG2] Exception:" + e.getMessage());
            Logger.logException(e);
        }
        // 不明なエラー
        return ServerResult.error(0);
    }
}
