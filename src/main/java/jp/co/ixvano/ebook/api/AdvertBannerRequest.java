/*
 * Calls the advert banner endpoint and returns the raw response text, unparsed, as a successful
 * ServerResult. execute builds the URL from the inherited context and title resource and adds a
 * screen-size suffix. It stores the URL under "uri" in the caller's map and posts that map through
 * RequestHelper. Failures are logged and turned into numeric error results, with 0 when no
 * specific code applies.
 */
package jp.co.ixvano.ebook.api;

import android.content.Context;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.util.Map;

import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.log.Logger;
import jp.co.ixvano.ebook.util.DebugLog;

import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class AdvertBannerRequest extends ServerTask {
	private final static String TAG = AdvertBannerRequest.class.getSimpleName();
    public AdvertBannerRequest(Context context) {
        super(context);
    }

    @Override
    public int getTitleResId() {
        return R.string.api_advert_dispadvert;
    }

    @Override
    public ServerResult execute(ApiCallback callback, Map<String, String> request) {
    	// 広告系apiはこの段階で引数を追加する
    	String uri = ApiUrls.buildUrl(getContext(), getTitleResId());
    	// Large screens get the path segment "/count/2" and other screens only a trailing slash,
    	// so a base of X becomes X/count/2 or X/.
    	if (EbookApplication.isLargeScreen()) {
    		uri += "/count/2";
    	} else {
    		uri += "/";
		}
    	DebugLog.verbose(TAG, "call banner uri: " + uri);
    	// The caller's map is changed in place, so it must be non-null and mutable; the URL
    	// travels inside it rather than as a separate argument.
    	request.put("uri", uri);
    	try {
    		String response = RequestHelper.postRequest(request, true, getContext());
    		return ServerResult.successWith(response);
        } catch (HttpHostConnectException e) {
            // Connection, socket-timeout, protocol, parse and interrupted-I/O failures only log
            // here and fall through to the error(0) return at the end.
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
            } else {
                return ServerResult.error(403);
            }
        } catch (ResponseErrorException e) {
            Logger.logException(e);
            DebugLog.debug(TAG, "ResponseErrorException at parseResponse. message : " + e.getMessage());
            // The message must be a decimal code, which becomes the error: "401" yields
            // error(401), while a non-numeric message makes parseInt throw out of this method.
            return ServerResult.error(Integer.parseInt(e.getMessage()));
        } catch(Exception e) {
            Logger.logException(e);
        }

        // 不明なエラー
        return ServerResult.error(0);
    }
}
